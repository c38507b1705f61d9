/*
 * Horizontal bar that fills a share of its width equal to the progress fraction with the blue_dark
 * color and the rest with blue_light. setProgress stores the value and requests a redraw.
 */
package mobi.io.vande.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import mobi.io.vande.main.katana.R;

public class ProgressBarBeep extends View {
	
	private Paint progressPaint;
	private Paint remainderPaint;
	private double progress;
	Context context;

	public ProgressBarBeep(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
	}

	public ProgressBarBeep(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void setProgress(double progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For progress 0.25 on a 400-pixel canvas, pixels 0 to 100 get the progress paint and 100
		// to 400 the remainder paint; at progress 0 only the remainder is drawn.
		int width = canvas.getWidth();
		if (progress != 0) 
			canvas.drawRect(0, 0, (float) (progress * width), canvas.getHeight(), progressPaint);
		canvas.drawRect((float) (progress * width), 0, width, canvas.getHeight(), remainderPaint);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Both paints are built at layout, so onDraw depends on layout having run first.
		progressPaint = new Paint();
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setColor(context.getResources().getColor(R.color.blue_dark));
		remainderPaint = new Paint();
		remainderPaint.setStyle(Paint.Style.FILL);
		remainderPaint.setColor(context.getResources().getColor(R.color.blue_light));
	}

}
