/*
 * Shares the builder's top comment with an image of the captured layout to the
 * "com.facebook.katana" package. owner.topComment is read at tap time, so whichever top comment
 * the builder holds then is the one shared.
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.widget.FrameLayout;

import mobi.io.vande.main.katana.BenchoFragmentActivity;

final class FacebookShareClick implements View.OnClickListener {
    final StoryViewBuilder owner;
    private final FrameLayout layout;

    FacebookShareClick(StoryViewBuilder storyViewBuilder, FrameLayout frameLayout) {
        super();
        this.owner = storyViewBuilder;
        this.layout = frameLayout;
    }

    @Override
    public final void onClick(View view) {
        // Result is unused; the image is shared either way.
        this.owner.topComment.imageUrl.equals("");
        ((BenchoFragmentActivity) this.owner.activity).shareCardImage("com.facebook.katana", this.layout, this.owner.topComment);
    }
}
