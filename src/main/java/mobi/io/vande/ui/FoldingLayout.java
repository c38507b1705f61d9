/*
 * Draws its stacked children as a paper fold driven by a fold factor from 0 (flat) to 1 (folded
 * away). onLayout records each child's band and calls updateFolds, which builds one perspective
 * matrix per child that squashes its band vertically and narrows alternating top and bottom edges.
 * dispatchDraw then redraws the whole layout once per band through that band's matrix and clip,
 * overlaying a dark fill on even bands and a gradient on odd ones. onMeasure shrinks the reported
 * height by the same factor, so the layout's space matches the folded bands. The matrices are
 * built only after a layout pass, and setFoldFactor requests a new one.
 */
package mobi.io.vande.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import mobi.io.vande.main.katana.R;

public class FoldingLayout extends LinearLayout {
    private final float shadeAlpha = 0.8f;
    private final float foldRatio = 0.5f;
    /**
     * Distance used in the perspective formula in updateFolds; larger values narrow the folded
     * edges less.
     */
    private final int foldRadius = 1500;
    private final int segmentCount = 8;

    private Rect[] childRects;
    private Matrix[] childMatrices;
    private int[] childHeights;
    private Context context;
    private Paint shadowPaint;
    private Paint gradientPaint;
    private LinearGradient shadowGradient;
    private Matrix gradientMatrix;
    private float[] srcPoints;
    private float[] dstPoints;

    private float foldProgress = 0;
    /**
     * Current fold factor. It starts at 1, so nothing is drawn and the measured height is zero
     * until it is lowered.
     */
    private float targetFold = 1;
    private float lastFold;

    /**
     * Replaced by the child count in onLayout, giving one band and one matrix per child.
     */
    private int foldCount = 2;
    private boolean flipEnabled = true;

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private float layoutWidth = 0;
    private float unusedOffset = 0;

    private Rect bounds;
    private float curLength = 0;
    private float scaleY = 0;

    /**
     * False until onLayout has built the arrays; updateFolds does nothing before then.
     */
    private boolean laidOut = false;
    /**
     * Cleared when the factor is 1 or a band collapses to zero height; dispatchDraw then draws
     * nothing.
     */
    private boolean foldable = true;

    public FoldingLayout(Context cntx) {
        super(cntx);
        lastFold = 1.0f;
        setBackgroundColor(getResources().getColor(R.color.grey_light));
        context = cntx;
    }

    public FoldingLayout(Context cntx, AttributeSet attrs) {
        super(cntx, attrs);
        lastFold = 1.0f;
        setBackgroundColor(getResources().getColor(R.color.grey_light));
        context = cntx;
    }

    public FoldingLayout(Context cntx, AttributeSet attrs, int defStyle) {
        super(cntx, attrs, defStyle);
        lastFold = 1.0f;
        setBackgroundColor(getResources().getColor(R.color.grey_light));
        context = cntx;
    }


    // apply all the transformation matrices to draw layout in unfolded state
    private void updateFolds() {
        foldable = true;

        if(!laidOut) {
            return;
        }

        if(targetFold == 1) {
            foldable = false;
            return;
        }

        float fold = targetFold;
        float lFold = lastFold;

        lastFold = targetFold;
        for (int i = 0; i < foldCount; i++) {
            childMatrices[i].reset();
        }

        // Fraction of each band's height that remains visible.
        float opposite = 1f - targetFold;

        // number of pixels to subtract from the left and right
        // using the Pythagorean theorem
        int xOffset = 0;

        for (int i = 0; i < foldCount; i++) {
            float xPosAdjust = childHeights[i] * opposite;
            curLength = layoutWidth;
            scaleY = childHeights[i];
            // Worked example with width 1000, band height 200 and factor 0.5: opposite is 0.5 and
            // the root is sqrt(40000 - 10000) ≈ 173.2. That gives a = 1500 / 1673.2 × 1000 ≈
            // 896.5, so the narrow edge spans about 51.7 to 948.3 and the band is drawn 100 px
            // tall.
            float a = ((float) foldRadius / (foldRadius + (float) Math
                    .sqrt(scaleY * scaleY - xPosAdjust * xPosAdjust))) * curLength;
            float yShift = scaleY * opposite;
            float outer1 = (curLength - a) / 2;
            float outer2 = outer1 + a;
            // Determine where each point on the original bitmap
            // will be mapped to
            // top left
            srcPoints[0] = 0;
            srcPoints[1] = 0;
            // bottom left
            srcPoints[2] = 0;
            srcPoints[3] = scaleY;
            // top right
            srcPoints[4] = curLength;
            srcPoints[5] = 0;
            // bottom right
            srcPoints[6] = curLength;
            srcPoints[7] = scaleY;

            // Alternating which edge narrows makes neighbouring bands meet at either a full-width
            // or a narrow edge, giving the zigzag of a folded sheet.
            boolean leftDown = i % 2 == 0 ? true : false;
            if (leftDown) {
                // top edge keeps the full width, bottom edge is narrowed
                dstPoints[0] = 0;
                dstPoints[1] = xOffset;
                dstPoints[2] = outer1;
                dstPoints[3] = xOffset + yShift;
                dstPoints[4] = curLength;
                dstPoints[5] = dstPoints[1];
                dstPoints[6] = outer2;
                dstPoints[7] = dstPoints[3];
            } else {
                // top edge is narrowed, bottom edge keeps the full width
                dstPoints[0] = outer1;
                dstPoints[1] = xOffset;
                dstPoints[2] = 0;
                dstPoints[3] = xOffset + yShift;
                dstPoints[4] = outer2;
                dstPoints[5] = dstPoints[1];
                dstPoints[6] = curLength;
                dstPoints[7] = dstPoints[3];
            }
            // The compound assignment truncates to int, so each band starts at the whole-pixel
            // bottom of the previous one.
            xOffset += yShift;

            for(int j = 0; j < 8; ++j) {
                dstPoints[j] = Math.round(dstPoints[j]);
            }

            // A band rounded to zero or negative height cannot be mapped, so the whole layout is
            // marked unfoldable and no matrix past this point is updated.
            if((dstPoints[3] <= dstPoints[1]) || (dstPoints[7] <= dstPoints[5])) {
                foldable = false;
                return;
            }

            // Indicate source and destination coordinates
            // (clockwise starting from top-left)
            // The Matrix maps these coordinates to one another
            childMatrices[i].setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);

        }

        // Shade strength follows the fold: a factor of 0.5 gives alpha 255 × 0.5 × 0.8 = 102.
        int foldAlpha = (int) (255 * targetFold * shadeAlpha);
        shadowPaint.setColor(Color.argb(foldAlpha, 0, 0, 0));

        // The gradient runs from black to transparent over y 0 to 0.5, so scaling by the last
        // band's height spreads it over that band's top half.
        gradientMatrix.setScale(1, scaleY);
        shadowGradient.setLocalMatrix(gradientMatrix);
        gradientPaint.setAlpha(foldAlpha);

    }

    public final void resetFold() {
        // Returns to factor 1, the starting value, which hides the content and measures zero
        // height.
        if(1 != targetFold) {
            targetFold = 1;
            updateFolds();
            this.requestLayout();
        }
    }

    /**
     * The "foldFactor" property the fold animators drive: 0 fully open, 1 fully folded.
     */
    public final float getFoldFactor() {
        return targetFold;
    }

    public final void setFoldFactor(float foldFactor) {
        // Equal values are ignored; otherwise the matrices are rebuilt and a new layout is
        // requested so onMeasure applies the new height.
        if(foldFactor != targetFold) {
            targetFold = foldFactor;
            updateFolds();
            this.requestLayout();
        }
    }

    public final void addChildView(View v) {
        this.addView(v);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // At factor 0 the children are drawn directly, without any matrix.
        if (this.laidOut && (targetFold != 0)) {
            if (!foldable) {
                return;
            }

            for (int i = 0; i < foldCount; i++) {
                Rect r = childRects[i];
                canvas.save();
                canvas.getClipBounds();
                canvas.getMatrix();
                canvas.concat(childMatrices[i]);
                canvas.getClipBounds();
                canvas.getMatrix();
                canvas.clipRect(0, 0, r.right - r.left, r.bottom - r.top);
                canvas.getClipBounds();
                canvas.getMatrix();
                // Shifting up by the band's top lets the full-layout draw below land this band's
                // slice at the clipped origin, where the band matrix then places it.
                canvas.translate(0, -r.top);
                canvas.getClipBounds();
                canvas.getMatrix();

                super.dispatchDraw(canvas);

                // Undoes the shift so the shade rectangle covers the band's own clipped area.
                canvas.translate(0, r.top);

                if (i % 2 == 0) {
                    canvas.drawRect(0, 0, r.right - r.left, r.bottom - r.top, shadowPaint);
                } else {
                    canvas.drawRect(0, 0, r.right - r.left, r.bottom - r.top, gradientPaint);
                }


                canvas.restore();

            }

        } else {
            super.dispatchDraw(canvas);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // All drawing state is rebuilt on every layout, so any change in child count or size since
        // the last pass is picked up.
        srcPoints = new float[8];
        dstPoints = new float[8];
        bounds = new Rect();
        // Held false while the arrays are rebuilt, then set true just before updateFolds so the
        // matrices match the new bands.
        laidOut = false;

        shadowPaint = new Paint();
        gradientPaint = new Paint();
        shadowGradient = new LinearGradient(0, 0, 0, 0.5f, Color.BLACK, 0,
                Shader.TileMode.CLAMP);
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setShader(shadowGradient);

        gradientMatrix = new Matrix();

        foldCount = this.getChildCount();
        childHeights = new int[foldCount];
        measuredWidth = this.getMeasuredWidth();
        measuredHeight = this.getMeasuredHeight();

        childRects = new Rect[foldCount];
        childMatrices = new Matrix[foldCount];
        for (int c = 0; c < foldCount; c++) {
            childMatrices[c] = new Matrix();
        }
        int bottom = measuredHeight;
        int right = measuredWidth;
        int lastBottom = 0;
        // Bands are stacked from the children's heights at full width each: children of 100 and
        // 150 give bands 0-100 and 100-250.
        for (int i = 0; i < foldCount; i++) {
            View childView = getChildAt(i);
            int height = childView.getHeight();
            childHeights[i] = height;
            childRects[i] = new Rect(0, lastBottom, right, lastBottom + height);
            lastBottom += height;
        }

        laidOut = true;
        layoutWidth = right;

        updateFolds();

        invalidate();
    }

    @Override
    public void onMeasure(int wSpec, int hSpec) {
        super.onMeasure(wSpec, hSpec);
        measuredHeight = this.getMeasuredHeight();
        measuredWidth = this.getMeasuredWidth();
        // Reports only the unfolded share of the height: 600 px at factor 0.25 gives 450, which
        // equals the sum of the bands' drawn heights before rounding.
        setMeasuredDimension(measuredWidth, Math.round((1 - targetFold) * measuredHeight));
    }
}
