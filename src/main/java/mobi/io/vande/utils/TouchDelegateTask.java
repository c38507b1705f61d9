package mobi.io.vande.utils;

import android.content.Context;
import android.graphics.Rect;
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

		rect.top -= aDip;
		rect.left -= aDip;

		rect.bottom += aDip;
		rect.right += aDip;

		parent.setTouchDelegate(new TouchDelegate(rect, theTouchArea));
	}
}
