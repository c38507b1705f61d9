/*
 * Volley response listener whose callback does nothing, so any delivered response is discarded.
 */
package mobi.io.vande.utils;

import com.android.volley.Response;

final class NoOpResponseListenerA implements Response.Listener {
    @Override
    public final void onResponse(Object response) {
    }
}
