/*
 * Relative layout that skews its children and shades part of its own area as its horizontal
 * translation changes. setTranslationX maps the four corners recorded in onLayout onto a
 * quadrilateral whose bottom edge shifts with the translation, and keeps the result in a matrix.
 * dispatchDraw applies that matrix only while drawing the children. The translation as a fraction
 * of screen width also sets how much of the width onDraw shades with a translucent grey.
 */
package mobi.io.vande.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import mobi.io.vande.main.katana.R;

public class MovingRelativeLayout extends RelativeLayout {
	
	float[] srcPoints;
	private float[] dstPoints;
	private Matrix matrix = new Matrix();
	private boolean enabled = true;
	private int shadowSize = 10;
	private Paint shadowPaint = new Paint();
	private float fraction;
	private float screenWidth;
	
	public MovingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowPaint.setColor(context.getResources().getColor(R.color.grey_light_transparent));
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		
		// Scales the base of 10 by horizontal dpi over 160, for example 20 at 320 dpi.
		float densityDpi = getContext().getResources().getDisplayMetrics().xdpi;
		shadowSize = Math.round((densityDpi / 160) * shadowSize);
	}
	
	public MovingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		shadowPaint.setColor(context.getResources().getColor(R.color.grey_light_transparent));
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		enabled = true;
		screenWidth = size.x;
		
		float densityDpi = getContext().getResources().getDisplayMetrics().xdpi;
		shadowSize = Math.round((densityDpi / 160) * shadowSize);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
	    canvas.save();
	    canvas.concat(matrix);
	    super.dispatchDraw(canvas);
	    canvas.restore();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (fraction != 0) {
			canvas.drawRect(0, 0, canvas.getWidth() * fraction, canvas.getHeight(), shadowPaint);
		} 
		super.onDraw(canvas);
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
	    super.onLayout(changed, l, t, r, b);
	    // Corner order is top-left, bottom-left, top-right, bottom-right, matching dstPoints in
	    // setTranslationX.
	    srcPoints = new float[8];
	    srcPoints[0] = 0;
	    srcPoints[1] = 0;
	    srcPoints[2] = 0;
	    srcPoints[3] = getHeight();
	    srcPoints[4] = getWidth();
	    srcPoints[5] = 0;
	    srcPoints[6] = getWidth();
	    srcPoints[7] = getHeight();
	}
	
	@Override
	public void setTranslationX(float translationX) {
		// The matrix is rebuilt only once the view has a height, which is after layout has filled
		// srcPoints; until then the previous matrix stays.
		if (getHeight() != 0) {
			dstPoints = new float[8];
		    dstPoints[0] = 0;
		    dstPoints[1] = 0;
		    // Both bottom corners move right by translationX / screenWidth * 150 pixels while the
		    // top stays put: a translation of 540 on a 1080-wide screen shears the bottom edge by
		    // 75 pixels.
		    dstPoints[2] = (translationX  / screenWidth) * 150;
		    dstPoints[3] = getHeight();
		    dstPoints[4] = getWidth();
		    dstPoints[5] = 0;
		    dstPoints[6] = getWidth() + (translationX  / screenWidth) * 150; 
		    dstPoints[7] = getHeight();
			matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
		}
		
		// The same ratio sizes the shaded strip; 0.5 shades the left half.
		fraction = translationX / screenWidth;
		super.setTranslationX(translationX);
		invalidate();
	}
}
