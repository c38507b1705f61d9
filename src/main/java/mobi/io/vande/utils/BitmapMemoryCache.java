/*
 * Process-wide LRU cache of bitmaps keyed by string, with its capacity measured in bytes.
 * getInstance builds the single instance on the first call, sizing it from the device's per-app
 * memory class. Later calls return that same instance whatever Context they pass. sizeOf reports
 * each bitmap's byte count, so entry sizes and the limit share units, and trimMemory shrinks or
 * empties the cache for a memory-pressure level.
 */
package mobi.io.vande.utils;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapMemoryCache extends LruCache<String, Bitmap> {

    private static BitmapMemoryCache instance;

    private BitmapMemoryCache(int maxSize) {
        super(maxSize);
    }

    public synchronized static BitmapMemoryCache getInstance(final Context context) {
        if (instance == null) {
            final ActivityManager am =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final int memClass = am.getMemoryClass();
            // Half of the app's memory class, in bytes.
            final int memForCache = memClass * 1024 * 1024 / 2;
            // For example, a 64 MB memory class gives 64 * 1024 * 1024 / 2 = 33,554,432 bytes.
            instance = new BitmapMemoryCache(memForCache);
        }
        return instance;
    }

    @Override
    protected final int sizeOf(String key, Bitmap value) {
        Bitmap bitmap = value;
        // Entry sizes must be in bytes to match the byte-based maxSize set in getInstance; a null
        // bitmap counts as 0.
        return bitmap == null ? 0 : bitmap.getByteCount();
    }

    public final void trimMemory(final int level) {
        // MODERATE and above evict everything; BACKGROUND up to MODERATE trims to half of
        // size(); lower levels do nothing.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            trimToSize(size() / 2);
        }
    }
}
