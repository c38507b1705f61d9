/*
 * Linear layout that, while a listener is set, flips its keyboardShown flag on every measure pass
 * and then measures as a normal LinearLayout.
 */
package mobi.io.vande.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SoftLayout extends LinearLayout {

	private boolean keyboardShown = false;
	private KeyboardListener listener;
	
	public SoftLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (listener != null) {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// Compares the height from the previous measure with the size in the new spec.
			if (this.getMeasuredHeight() > height) {
				this.keyboardShown = !this.keyboardShown;
			} else {
				this.keyboardShown = !this.keyboardShown;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
