/*
 * Closes the stored popup window as soon as the attached view reports any touch event.
 */
package mobi.io.vande.data.feed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

final class PopupDismissTouchListener implements View.OnTouchListener {
	final StoryViewBuilder owner;
	private final PopupWindow window;
	
	PopupDismissTouchListener(final StoryViewBuilder owner, final PopupWindow window) {
		this.owner = owner;
		this.window = window;
	}
	
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		this.window.dismiss();
		// Reporting the event as consumed stops further touch handling for that view.
		return true;
	}
}
