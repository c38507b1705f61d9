/*
 * Static helpers that hide a view either keeping its layout space (INVISIBLE) or giving it up
 * (GONE).
 */
package mobi.io.vande.utils;

import android.view.View;

public final class ViewVisibility {

	public static void hideInvisible(final View aView) {
		aView.setVisibility(View.INVISIBLE);
	}

	public static void hideGone(final View aView) {
		aView.setVisibility(View.GONE);
	}
}
