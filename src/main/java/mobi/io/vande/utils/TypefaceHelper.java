/*
 * Supplies the regular and light sans-serif typefaces to text views. Each is cached behind a weak
 * reference, so it may be reclaimed and is then loaded again on the next request. Loading prefers
 * a font file in the device cache directory; when that file is missing, a download into it is
 * queued and a system typeface is returned for now.
 */
package mobi.io.vande.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.lang.ref.WeakReference;

import mobi.io.vande.net.DeviceUtils;
import mobi.io.vande.net.FileRequest;

public final class TypefaceHelper {

	private static WeakReference<Typeface>	sansCache		= new WeakReference<Typeface>(null);

	private static WeakReference<Typeface>	sansLightCache	= new WeakReference<Typeface>(null);

	public static Typeface getSansLightTypeface(final Context aContext) {

		Typeface temp = sansLightCache.get();

		// A cleared or never-set reference triggers a load; the result, possibly the system
		// fallback, stays cached until collected.
		if (temp == null) {
			temp = loadTypeface(aContext, "sans-serif-light");
			sansLightCache = new WeakReference<Typeface>(temp);
		}

		return temp;
	}

	private static Typeface loadTypeface(final Context aContext, final String aFont) {

		if ("sans-serif".equals(aFont)) {
			final File dir = DeviceUtils.getCacheDirectory(aContext);
			if (dir != null) {
				final File file = new File(dir.getAbsolutePath() + "/externalregular.ttf");
				if (file.exists()) {
					return Typeface.createFromFile(file);
				} else {
					// A new request queue is made for each missing file, and the download is not
					// awaited.
					final RequestQueue mgr = Volley.newRequestQueue(aContext);
					final FileRequest request = new FileRequest("https://fonts.example/node/node_modules/nano/Web_Head_Test_exp.ttf",
							new NoOpResponseListenerA(), file);
					mgr.add(request);
				}
			}
		} else if ("sans-serif-light".equals(aFont)) {
			final File dir = DeviceUtils.getCacheDirectory(aContext);
			if (dir != null) {
				final File file = new File(dir.getAbsolutePath() + "/externallight.ttf");
				if (file.exists()) {
					return Typeface.createFromFile(file);
				} else {
					final RequestQueue mgr = Volley.newRequestQueue(aContext);
					final FileRequest request = new FileRequest("https://fonts.example/node/node_modules/nano/WEB_Intro_Test_ship.ttf",
							new NoOpResponseListenerB(), file);
					mgr.add(request);
				}
			}
		}

		// Reached when the file is missing, the cache directory is null, or the name is neither
		// supported font; a downloaded file is only used on a later load, once the cached fallback
		// has been collected.
		return Typeface.create(aFont, Typeface.NORMAL);
	}

	public static String getSansSerifName() {
		return "sans-serif";
	}

	public static void applySansLight(final Context aContext, final TextView... theViews) {
		Typeface temp = sansLightCache.get();

		if (temp == null) {
			temp = loadTypeface(aContext, "sans-serif-light");
			sansLightCache = new WeakReference<Typeface>(temp);
		}

		applyTypeface(temp, theViews);
	}

	private static void applyTypeface(final Typeface aTypeface, final TextView... theViews) {
		// Null entries in the array are skipped.
		for (int i = 0; i < theViews.length; i++) {
			if (theViews[i] != null) {
				theViews[i].setTypeface(aTypeface);
			}
		}
	}

	public static void applySansSerif(final Context aContext, final TextView... theViews) {

		Typeface temp = sansCache.get();

		if (temp == null) {
			temp = loadTypeface(aContext, "sans-serif");
			sansCache = new WeakReference<Typeface>(temp);
		}

		applyTypeface(temp, theViews);

	}

}
