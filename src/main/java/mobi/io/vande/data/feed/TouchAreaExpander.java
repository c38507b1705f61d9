/*
 * Lets a view forward touches to the row's upvote button by installing a TouchDelegate built from
 * the button's hit rectangle.
 */
package mobi.io.vande.data.feed;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import mobi.io.vande.net.DeviceUtils;

final class TouchAreaExpander implements Runnable {
    final StoryViewBuilder owner;
    private final ViewHolder holder;
    private final View view;
    
    TouchAreaExpander(StoryViewBuilder storyViewBuilder, ViewHolder viewHolder, View view) {
        super();
        this.owner = storyViewBuilder;
        this.holder = viewHolder;
        this.view = view;
    }

    @Override
    public final void run() {
        final Rect rect = new Rect();
        // Result is unused.
        DeviceUtils.getScreenWidth(owner.activity);
        // getHitRect gives bounds in the parent's coordinates and only has real bounds after
        // layout; if run earlier, the rectangle is empty and the delegate catches nothing.
        holder.upvoteButton.getHitRect(rect);
       
        view.setTouchDelegate(new TouchDelegate(rect, holder.upvoteButton));
    }
}
