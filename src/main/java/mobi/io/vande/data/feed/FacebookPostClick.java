/*
 * On tap, asks the hosting BenchoFragmentActivity to share an image of the captured card layout,
 * along with the captured comment, to the "com.facebook.katana" package. The owner's activity must
 * be a BenchoFragmentActivity, or the cast throws ClassCastException.
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.widget.FrameLayout;

import mobi.io.vande.data.Comment;
import mobi.io.vande.main.katana.BenchoFragmentActivity;

final class FacebookPostClick implements View.OnClickListener {
    final StoryViewBuilder owner;
    private final Comment comment;
    private final FrameLayout layout;
    
    FacebookPostClick(StoryViewBuilder storyViewBuilder, Comment comment, FrameLayout frameLayout) {
        super();
        this.owner = storyViewBuilder;
        this.comment = comment;
        this.layout = frameLayout;
    }

    @Override
    public final void onClick(View view) {
        // Result is unused; the image is shared either way.
        comment.imageUrl.equals("");
        ((BenchoFragmentActivity) owner.activity).shareCardImage("com.facebook.katana", layout, comment);
    }
}
