/*
 * On dismissal, calls dismiss on the popup window it was created for.
 */
package mobi.io.vande.ui;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {

	private final PopupWindow popup;

	PopupDismissListener(final PopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public final void onDismiss() {
		popup.dismiss();
	}

}
