/*
 * On tap, shares the captured comment to the "com.whatsapp" package: as an image of the captured
 * card layout when the comment's imageUrl is non-empty, otherwise as text through shareCardText.
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.widget.FrameLayout;

import mobi.io.vande.data.Comment;
import mobi.io.vande.main.katana.BenchoFragmentActivity;

final class WhatsAppPostClick implements View.OnClickListener {
    final StoryViewBuilder owner;
    private final Comment comment;
    private final FrameLayout layout;

    WhatsAppPostClick(StoryViewBuilder storyViewBuilder, Comment comment, FrameLayout frameLayout) {
        super();
        this.owner = storyViewBuilder;
        this.comment = comment;
        this.layout = frameLayout;
    }

    @Override
    public final void onClick(View view) {
        // An empty imageUrl selects the text-only path, so no layout image is made.
        if(!this.comment.imageUrl.equals(""))
            ((BenchoFragmentActivity) owner.activity).shareCardImage("com.whatsapp", layout, comment);
        else
            ((BenchoFragmentActivity) owner.activity).shareCardText("com.whatsapp", comment);
    }
}
