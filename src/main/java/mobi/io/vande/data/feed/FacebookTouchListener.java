package mobi.io.vande.data.feed;

import android.view.MotionEvent;
import android.view.View;

import mobi.io.vande.main.katana.BenchoFragmentActivity;

/**
 * Shares the builder's feed item as an image through Facebook, rendering targetView, on touch
 * rather than click.
 */
final class FacebookTouchListener implements View.OnTouchListener {
    final StoryViewBuilder owner;
    private final View targetView;

    FacebookTouchListener(StoryViewBuilder storyViewBuilder, View view) {
        super();
        this.owner = storyViewBuilder;
        this.targetView = view;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Result is unused; the image is shared either way.
        this.owner.feedItem.imageUrl.equals("");
        // Shares once per tap, when the finger goes down: the icon is not clickable, so after this
        // false the window sends it no more of the tap. Returning false lets the view's own touch
        // handling run.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            ((BenchoFragmentActivity) owner.activity).sharePostImage("com.facebook.katana", this.targetView, this.owner.feedItem);
        return false;
    }
}
