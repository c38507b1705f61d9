package mobi.io.vande.utils;

import com.android.volley.v;

/**
 * The override below ignores its argument, null included, and returns.
 */
final class NoOpResponseListenerA implements v {
    @Override
    public final void a(Object response) {
    }
}
