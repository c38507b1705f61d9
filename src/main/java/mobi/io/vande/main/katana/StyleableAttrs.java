package mobi.io.vande.main.katana;

/**
 * Attribute sets handed to obtainStyledAttributes by the app's own views. Each array is sorted by
 * ascending attr id (framework attrs before the app's), so an index names the same attr in the
 * TypedArray.
 */
public class StyleableAttrs {

    /** GIFView: 0 movie (raw resource), 1 paused. */
    public static int[] dualAttrs = { R.attr.movie, R.attr.paused };

    /**
     * RoundedImageView: 0 android:scaleType, 1 border_width, 2 border_padding, 3 border_color,
     * 4 mutate_background, 5 overlay.
     */
    public static int[] colorAttrs = { android.R.attr.scaleType, R.attr.border_width, R.attr.border_padding,
            R.attr.border_color, R.attr.mutate_background, R.attr.overlay };
}
