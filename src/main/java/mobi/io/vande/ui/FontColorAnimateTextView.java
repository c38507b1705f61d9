/*
 * Draws its text twice: first in activeColor with the light sans typeface, then clipped to an
 * ellipse in normalColor with a bold style. The result is an elliptical window showing differently
 * styled text over the same glyphs. The ellipse spans the full view height and shapeRadius pixels
 * of width from startX.
 */
package mobi.io.vande.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import mobi.io.vande.main.katana.R;
import mobi.io.vande.utils.TypefaceHelper;

/**
 * A TextView that redraws its text inside an elliptical clip region
 * in another color and in bold.
 */
public class FontColorAnimateTextView extends TextView {
    private Path clipPath = new Path();
    private int shapeRadius = 100;
    private int shapeOffset = 0;
    private int startX;
    private int shapeSize = 50;
    private int normalColor;
    private int activeColor;
    Context context;

    public FontColorAnimateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Scales the 50-unit shape width by xdpi / 160, so a 320 xdpi screen gives 100 px.
        this.shapeRadius = Math.round(((float) getContext().getResources().getDisplayMetrics().xdpi / (float) 160) * shapeSize);
        normalColor = this.context.getResources().getColor(R.color.black);
        activeColor = this.context.getResources().getColor(R.color.blue_dark);

        setTypeface(TypefaceHelper.getSansLightTypeface(context), Typeface.NORMAL);
    }

    public FontColorAnimateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.shapeRadius = Math.round(((float) getContext().getResources().getDisplayMetrics().xdpi / (float) 160) * shapeSize);
        normalColor = this.context.getResources().getColor(R.color.black);
        activeColor = this.context.getResources().getColor(R.color.blue_dark);

        setTypeface(TypefaceHelper.getSansLightTypeface(context), Typeface.NORMAL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Color and typeface are set before every draw because the clipped pass below leaves them
        // changed.
        setTextColor(activeColor);
        setTypeface(TypefaceHelper.getSansLightTypeface(context), Typeface.NORMAL);

        super.onDraw(canvas);

        if (clipPath != null) {

            canvas.save();
            this.clipPath = new Path();

            Path path = clipPath;
            int h = this.getHeight();
            // The standard constant for approximating a quarter ellipse with one cubic Bezier
            // curve; each control point sits this fraction of the half-axis away from its end
            // point.
            double magic = 0.5522847771644592;
            float mw = (float) ((shapeRadius / 2.0) * magic); // float magic width offset
            float mh = (float) ((h / 2.0) * magic); //float magic height offset
            float x0 = startX; // left
            float x1 = x0 + shapeRadius; // right
            float x2 = (float) (startX + (shapeRadius / 2.0)); // horizontal center
            float y1 = this.getHeight();
            float y2 = (float) (this.getHeight() / 2.0);
            float y3 = 0;

            // forming an ellipse path
            path.moveTo(startX, h / 2);
            // Four cubic segments trace the ellipse clockwise from the left middle through the
            // top, right and bottom, then back to the left.
            path.cubicTo(x0, y2 - mh, x2 - mw, y3, x2, y3);
            path.cubicTo(x2 + mw, y3, x1, y2 - mh, x1, y2);
            path.cubicTo(x1, y2 + mh, x2 + mw, y1, x2, y1);
            path.cubicTo(x2 - mw, y1, x0, y2 + mh, x0, y2);

            // The save and restore around this limit the clip to the second pass only.
            canvas.clipPath(clipPath);

            setTypeface(TypefaceHelper.getSansLightTypeface(context), Typeface.BOLD);
            setTextColor(normalColor);

            super.onDraw(canvas);
            canvas.restore();
        }
    }
}
