/*
 * Draws a translucent ring centered in the view, between radius / 3 and radius. It clips to the
 * outer circle and cuts out the inner one, then fills the full circle.
 */
package mobi.io.vande.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class RippleImageButton extends View {
	
	private Paint ripplePaint;
	private float radius = 0;
	
	private Path innerPath = new Path();
	private Path outerPath = new Path();

	public RippleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public RippleImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint() {
		ripplePaint = new Paint();
		ripplePaint.setAlpha(100);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		outerPath.reset();
		int xpos = canvas.getWidth() / 2;
		int ypos = canvas.getHeight() / 2;
		outerPath.addCircle(xpos, ypos, radius, Path.Direction.CW);
		// With radius 30 the visible ring spans 10 to 30 pixels from the center; at radius 0
		// nothing shows.
		canvas.clipPath(outerPath);
		
		innerPath.reset();
		xpos = canvas.getWidth() / 2;
		ypos = canvas.getHeight() / 2;
		innerPath.addCircle(xpos, ypos, radius / 3, Path.Direction.CW);
		canvas.clipPath(innerPath, Region.Op.DIFFERENCE);
		
		canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius, ripplePaint);
	}

}
