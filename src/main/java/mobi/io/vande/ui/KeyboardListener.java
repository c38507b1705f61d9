package mobi.io.vande.ui;

/**
 * Listener type SoftLayout holds for its soft keyboard state.
 */
public interface KeyboardListener {
}
