/*
 * Draws its text and then a stroked circle over it in the grey_light color, centered in the view
 * and inset 15 px inside the shorter side.
 */
package mobi.io.vande.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import mobi.io.vande.main.katana.R;

public class DashedTextView extends TextView {
    private Paint dashPaint;
    Context context;

    public DashedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DashedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = this.getWidth();
        int h = this.getHeight();

        int pl = w;
        if (w > h)
            pl = h;
        // The radius is half the shorter side, so a 200 x 120 view gives 60, drawn as 45 after the
        // 15 px inset.
        int r = (pl) / 2;

        super.onDraw(canvas);
        canvas.drawCircle(w / 2, h / 2, r - 15, this.dashPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The paint is built during layout, so onDraw relies on a layout pass having run first.
        this.dashPaint = new Paint();
        int ds = context.getResources().getColor(R.color.grey_light);
        this.dashPaint.setColor(ds);
        this.dashPaint.setStyle(Paint.Style.STROKE);
    }
}
