package mobi.io.vande.main.katana;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Runs after layout: touches on the menu header's bounds in its parent go to the header.
 */
final class TouchDelegateExpander implements Runnable {
    final DummyActivity activity;
    private final View parent;

    TouchDelegateExpander(DummyActivity activity, View parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public void run() {
        final Rect rect = new Rect();
        activity.menuHeader.getHitRect(rect);
        parent.setTouchDelegate(new TouchDelegate(rect, activity.menuHeader));
    }
}
