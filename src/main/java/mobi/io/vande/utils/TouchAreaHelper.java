/*
 * Adjusts touch behavior: one method greys out and disables a button, the others enlarge views'
 * touchable areas by having their parents delegate touches to them.
 */
package mobi.io.vande.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import mobi.io.vande.main.katana.R;

public final class TouchAreaHelper {

	public static void styleDisabledButton(final Context anContext, final Button aButton) {
		if (aButton != null) {
			aButton.setEnabled(false);
			aButton.setBackgroundResource(R.drawable.roundedrect_grey_empty);
			aButton.setTextColor(anContext.getResources().getColor(R.color.grey_light));
			aButton.setPadding(0, 0, 0, 0);
		}
	}

	public static void expandTouchAreas(final Context anContext, final View... aTouchAreas) {
		for (int i = 0; i < aTouchAreas.length; i++) {
			// Every view gets the same 100 dip margin.
			expandTouchArea(aTouchAreas[i], anContext, 100);
		}
	}

	public static void expandTouchArea(final View theTouchArea, final Context theContext, final int aDip) {

		if (theTouchArea != null) {

			final View parent = (View) theTouchArea.getParent();
			// Deferring to the parent's message queue means the hit rectangle is read later on the
			// UI thread, not during this call.
			parent.post(new TouchDelegateTask(theContext, theTouchArea, aDip, parent));

		}
	}

}
