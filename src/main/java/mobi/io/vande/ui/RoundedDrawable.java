/*
 * Setters store a value, invalidate, and return this so calls can be chained. draw() recomputes
 * the layout each time from the current bounds. draw() first works out the image rectangle from
 * the scale type and maps the bitmap onto it with a shader matrix. It then strokes the ring as a
 * second oval.
 */
package mobi.io.vande.ui;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * Drawable of RoundedImageView: the bitmap, placed in the bounds by the scale type, drawn as an
 * oval with a ring of the border colour around it. The ring sits borderPadding inside the bounds.
 * With overlay the ring is drawn over the image; without it the image is fitted inside the ring.
 */
public class RoundedDrawable extends Drawable {

    /**
     * Never null: fromBitmap and fromDrawable only construct with a non-null bitmap.
     */
    private final Bitmap bitmap;
    private final Paint bitmapPaint;
    private final Paint borderPaint;
    /**
     * Reused on each draw; it maps bitmap pixels onto the image rectangle.
     */
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Reused scratch rectangle: it holds the image area first, then the ring's path.
     */
    private final RectF rect = new RectF();

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private float borderWidth = 0;
    private float borderPadding = 0;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
    private boolean overlay = true;

    RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // CLAMP repeats the edge pixels, so any part of the oval outside the mapped bitmap shows
        // its edge colour.
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // STROKE draws only the ring's outline, centred on the oval path.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** Null stays null. */
    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    /**
     * Bitmap drawables are wrapped, the layers of a LayerDrawable are wrapped in place, and
     * anything else (null included) is returned as it is.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        // The same LayerDrawable is returned, with its layers converted recursively, so nested
        // layers are handled too.
        if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
                ld.setDrawable(i, fromDrawable(ld.getDrawable(i)));
            }
        } else if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // A BitmapDrawable without a bitmap falls through and is returned unchanged.
            return new RoundedDrawable(((BitmapDrawable) drawable).getBitmap());
        }
        return drawable;
    }

    public RoundedDrawable setScaleType(ScaleType scaleType) {
        // A null scale type becomes FIT_CENTER, the default used in draw().
        this.scaleType = (scaleType == null ? ScaleType.FIT_CENTER : scaleType);
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderPadding(float borderPadding) {
        this.borderPadding = borderPadding;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setBorderColor(ColorStateList borderColor) {
        // A null colour becomes black, so draw() and isStateful() never see null.
        this.borderColor = (borderColor == null ? ColorStateList.valueOf(Color.BLACK) : borderColor);
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setOverlay(boolean overlay) {
        this.overlay = overlay;
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // The area left for the image: the bounds, or inside the ring when the ring is not an overlay.
        rect.set(getBounds());
        if (!overlay) {
            // Example: padding 2 and width 4 give an inset of 6, so 100×100 bounds leave an 88×88
            // area that starts where the ring's inner edge is.
            float inset = borderPadding + borderWidth;
            rect.inset(inset, inset);
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float scale;
        switch (scaleType) {
            case CENTER:
                scale = 1f;
                break;
            case CENTER_CROP:
                // Covers the area, overflowing on one axis. For a 200×100 bitmap in an 88×88 area,
                // scale is max(0.44, 0.88) = 0.88.
                scale = Math.max(rect.width() / bw, rect.height() / bh);
                break;
            case CENTER_INSIDE:
                // Like FIT_CENTER, but it never enlarges past the bitmap's own size.
                scale = Math.min(1f, Math.min(rect.width() / bw, rect.height() / bh));
                break;
            case FIT_XY:
                // -1 stands for stretching to the whole area on both axes, handled below.
                scale = -1f;
                break;
            case MATRIX:
                // 0 stands for drawing at the bitmap's own size from the area's top-left corner.
                scale = 0f;
                break;
            default:
                // Used for FIT_CENTER, FIT_START and FIT_END: the whole bitmap fits, and only the
                // alignment below differs.
                scale = Math.min(rect.width() / bw, rect.height() / bh);
                break;
        }
        RectF image = new RectF();
        if (scale < 0) {
            image.set(rect);
        } else if (scale == 0) {
            image.set(rect.left, rect.top, rect.left + bw, rect.top + bh);
        } else {
            float w = bw * scale;
            float h = bh * scale;
            // Centres the scaled image. In the CENTER_CROP example, w = 176 and left = 6 + (88 −
            // 176) / 2 = −38, so the image spans −38 to 138.
            float left = rect.left + (rect.width() - w) / 2;
            float top = rect.top + (rect.height() - h) / 2;
            // FIT_START and FIT_END share the fit scale and only move the image to one corner.
            if (scaleType == ScaleType.FIT_START) {
                left = rect.left;
                top = rect.top;
            } else if (scaleType == ScaleType.FIT_END) {
                left = rect.right - w;
                top = rect.bottom - h;
            }
            image.set(left, top, left + w, top + h);
        }
        // Set before the intersect below, so the shader still maps the whole image rectangle even
        // after it is trimmed.
        shaderMatrix.setRectToRect(new RectF(0, 0, bw, bh), image, Matrix.ScaleToFit.FILL);
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
        // Only the part of the image inside the area is drawn.
        if (image.intersect(rect)) {
            canvas.drawOval(image, bitmapPaint);
        }

        // A width of 0 or less skips the ring, so the default draws no border.
        if (borderWidth > 0) {
            rect.set(getBounds());
            // The stroke is centred on the path, so inset by half the width. With padding 2 and
            // width 4, the ring covers 2 to 6 from the edge, which matches the non-overlay image
            // inset.
            float inset = borderPadding + borderWidth / 2;
            rect.inset(inset, inset);
            borderPaint.setStrokeWidth(borderWidth);
            // The colour is taken for the current state each time, and falls back to the default
            // colour.
            borderPaint.setColor(borderColor.getColorForState(getState(), borderColor.getDefaultColor()));
            canvas.drawOval(rect, borderPaint);
        }
    }

    @Override
    public boolean isStateful() {
        // Stateful only when the border colour is, so state changes matter only for the ring.
        return borderColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returning true makes the view redraw, and draw() then picks the border colour for the
        // new state.
        return borderColor.isStateful();
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's pixel size, regardless of border or padding.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the oval is left undrawn, whatever the bitmap
        // holds.
        return PixelFormat.TRANSLUCENT;
    }
}
