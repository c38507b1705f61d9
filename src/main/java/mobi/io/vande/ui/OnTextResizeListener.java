package mobi.io.vande.ui;

/**
 * Listener type AutoResizeTextView holds for its text size changes.
 */
public interface OnTextResizeListener {
}
