/*
 * Shows a layout in a full-width, content-height popup centered over the parent's window, without
 * focus and closing on outside touches.
 */
package mobi.io.vande.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public final class PopupHelper {
	
    public static PopupWindow showPopup(final View layout, final View parent) {
    	
        final PopupWindow popup = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        // PopupWindow only reacts to outside touches when it has a background, so an empty
        // drawable is set.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        popup.setOnDismissListener(new PopupDismissListener(popup));
        
        return popup;
    }
    
}
