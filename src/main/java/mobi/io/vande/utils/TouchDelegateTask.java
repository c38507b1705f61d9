/*
 * Widens a child view's touch area inside its parent by installing a TouchDelegate whose rectangle
 * is the child's hit rectangle grown on every side.
 */
package mobi.io.vande.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import mobi.io.vande.net.DeviceUtils;

final class TouchDelegateTask implements Runnable {
	private final Context	context;
	private final View		theTouchArea;
	private final View		parent;
	private final int		aDip;

	TouchDelegateTask(final Context context, final View theTouchArea, final int aDip, final View parent) {
		this.context = context;
		this.theTouchArea = theTouchArea;
		this.aDip = aDip;
		this.parent = parent;
	}

	@Override
	public final void run() {
		final Rect rect = new Rect();
		DeviceUtils.getScreenWidth(context);
		theTouchArea.getHitRect(rect);
		// Dips become pixels by screen density: 100 dip at density 2.0 gives 200 px, added on all
		// four sides.
		final int px = Math.round(aDip * context.getResources().getDisplayMetrics().density);

		rect.top -= px;
		rect.left -= px;

		rect.bottom += px;
		rect.right += px;

		// A parent holds one delegate, so the areas expanded before this one are kept behind it.
		final TouchDelegate previous = parent.getTouchDelegate();
		parent.setTouchDelegate(new TouchDelegate(rect, theTouchArea) {
			@Override
			public boolean onTouchEvent(final MotionEvent event) {
				// The newest delegate tries first; an event it does not handle falls through the
				// chain of earlier ones.
				return super.onTouchEvent(event) || (previous != null && previous.onTouchEvent(event));
			}
		});
	}
}
