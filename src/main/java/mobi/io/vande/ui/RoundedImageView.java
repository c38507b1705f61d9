/*
 * Image view that wraps every image in a RoundedDrawable, and the background too when
 * mutateBackground is set, and pushes its border width, padding, color, overlay flag and scale
 * type onto that drawable. Each image setter converts its input, applies these settings and passes
 * the wrapped drawable to ImageView. The requested scale type is kept here and given to the
 * drawable, while ImageView itself is set to FIT_XY for every type but MATRIX. Layer drawables are
 * walked so each RoundedDrawable layer gets the same settings.
 */
package mobi.io.vande.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import mobi.io.vande.main.katana.StyleableAttrs;

/** View widget that makes ImageView rounded. */
public class RoundedImageView extends ImageView {

    /**
     * The order matches the integer scale type attribute: value 6 selects CENTER_CROP.
     */
    private static final ScaleType[] scaleTypes = new ScaleType[] { ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END,
            ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE };

    private Drawable backgroundDrawable;
    private Drawable imageDrawable;
    private float borderWidth = 1.0f;
    private float borderPadding = 0.0f;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.GRAY);
    private boolean overlay = true;

    private ScaleType scaleType;
    private int resourceId;

    private boolean mutateBackground = false;

    /**
     * This constructor reads no attributes, so the fields keep their initial values and scaleType
     * stays null.
     */
    public RoundedImageView(Context context) { super(context); }
    public RoundedImageView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.colorAttrs, defStyle, 0);
        int index = a.getInt(0, -1);
        if (index >= 0) {
            setScaleType(scaleTypes[index]);
        } else { setScaleType(ScaleType.FIT_CENTER); }

        // Missing dimensions come back as -1 and fall back below to a 1-pixel border and no
        // padding.
        borderWidth = a.getDimensionPixelSize(1, -1);
        borderPadding = a.getDimensionPixelSize(2, -1);

        if (borderWidth < 0) { borderWidth = 1.0f; }
        if (borderPadding < 0) { borderPadding = 0.0f; }

        borderColor = a.getColorStateList(3);
        if (borderColor == null) { borderColor = ColorStateList.valueOf(Color.GRAY); }

        mutateBackground = a.getBoolean(4, false);
        overlay = a.getBoolean(5, true);

        // Applies the attribute values to any drawables set before this point, and wraps the
        // background anew.
        updateImageDrawable();
        updateBackground(true);
        a.recycle();
    }

    private Drawable loadResourceDrawable() {
        Drawable tempDrawable = null;
        Resources r = getResources();
        if (r != null) {
            if (resourceId != 0) {
                try { tempDrawable = r.getDrawable(resourceId); } 
                catch (Exception ex) {
                    Log.w("RoundedImageView", "Unable to find resource: " + resourceId, ex);
                    // Clearing the id lets a later setImageResource with the same id try again
                    // instead of being skipped.
                    resourceId = 0;
                }
            }
            tempDrawable = RoundedDrawable.fromDrawable(tempDrawable);
        }
        return tempDrawable;
    }

    private void applyToDrawables(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof RoundedDrawable) {
                ((RoundedDrawable) drawable)
                        .setScaleType(scaleType)
                        .setBorderWidth(borderWidth)
                        .setBorderPadding(borderPadding)
                        .setBorderColor(borderColor)
                        .setOverlay(overlay);
            } else if (drawable instanceof LayerDrawable) {
                LayerDrawable ld = (LayerDrawable) drawable;
                // Layers are visited recursively so nested layer drawables are covered; drawables
                // of any other type are left as they are.
                for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) { applyToDrawables(ld.getDrawable(i)); }
            }
        }
    }

    private void updateBackground(boolean force) {
        if (mutateBackground) {
            // force re-wraps the background; a scale type change passes false and only reapplies
            // settings to the existing wrapper.
            if (force) { backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable); }
            applyToDrawables(backgroundDrawable);
        }
    }

    private void updateImageDrawable() { applyToDrawables(imageDrawable); }

    @Override protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws after each state change so drawing that depends on the view's state is
        // refreshed.
        invalidate();
    }

    @Override public ScaleType getScaleType() { return scaleType; }
    /**
     * Both background setters go through setBackgroundDrawable, so each path wraps the drawable.
     */
    @Override public void setBackground(Drawable background) { setBackgroundDrawable(background); }
    @Override public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
        updateBackground(true);
        super.setBackgroundDrawable(this.backgroundDrawable);
    }

    @Override public void setImageBitmap(Bitmap bm) {
        // Clearing the resource id means a later setImageResource with the previous id reloads it.
        resourceId = 0;
        imageDrawable = RoundedDrawable.fromBitmap(bm);
        updateImageDrawable();
        super.setImageDrawable(imageDrawable);
    }
    @Override public void setImageDrawable(Drawable drawable) {
        resourceId = 0;
        imageDrawable = RoundedDrawable.fromDrawable(drawable);
        updateImageDrawable();
        super.setImageDrawable(imageDrawable);
    }
    @Override public void setImageResource(int resId) {
        // Repeating the current id does nothing, so the drawable is not reloaded.
        if (resourceId != resId) {
            resourceId = resId;
            imageDrawable = loadResourceDrawable();
            updateImageDrawable();
            super.setImageDrawable(imageDrawable);
        }
    }
    @Override public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // ImageView loads the URI first, and its drawable is then wrapped through
        // setImageDrawable.
        setImageDrawable(getDrawable());
    }
    @Override public void setScaleType(ScaleType scaleType) {
        // With assertions disabled a null type passes here, and the switch then throws
        // NullPointerException.
        assert(scaleType != null);
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            switch (scaleType) {
	            case CENTER:
	            case CENTER_CROP:
	            case CENTER_INSIDE:
	            case FIT_CENTER:
	            case FIT_END:
	            case FIT_START:
	            case FIT_XY:
	            	// The drawable receives the real type through updateImageDrawable, so
	            	// ImageView only stretches the wrapped drawable to its bounds.
	            	super.setScaleType(ScaleType.FIT_XY);
	            	break;
            default:
            	super.setScaleType(scaleType);
            	break;
            }
            updateImageDrawable();
            updateBackground(false);
            invalidate();
        }
    }
}
