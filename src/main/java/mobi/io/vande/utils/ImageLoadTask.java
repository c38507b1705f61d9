/*
 * Loads a remote image into an ImageView, trying three sources in turn: a shared in-memory bitmap
 * cache, a file in the device cache directory, then a Volley request. All three use the same name
 * hashed from the URL. A memory or file hit is posted to the UI thread through ImageApplier; a
 * network reply goes to ImageResponseListener, whose ImageScaleTask scales, tints, caches and
 * saves the image before applying it. The request queue and memory cache are static, created on
 * first use and shared by every task.
 */
package mobi.io.vande.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;

import mobi.io.vande.net.DeviceUtils;

public final class ImageLoadTask extends AsyncTask {
	private int				maxWidth;
	private Activity		activity;
	private ImageView		imageView;
	private String			url;
	private String			imageTag;
	private ProgressBar		progressBar;

	private static RequestQueue	requestQueue;
	private static BitmapMemoryCache		memoryCache;

	public ImageLoadTask(final String aUrl, final int aMaxWidth, final Activity anActivity, final ImageView anImageView,
			final String anImageTag, final ProgressBar aProgressBar) {

		this.url = aUrl;
		this.maxWidth = aMaxWidth;
		this.activity = anActivity;
		this.imageView = anImageView;

		// A zero width becomes the screen width, but only when an activity is given; otherwise it
		// stays zero.
		if (maxWidth == 0 && anActivity != null) {
			maxWidth = DeviceUtils.getScreenWidth(activity);
		}

		this.imageTag = anImageTag;
		this.progressBar = aProgressBar;
	}

	/**
	 * The class-level lock stops concurrent tasks from each creating a queue.
	 */
	private static synchronized RequestQueue getRequestQueue(final Activity anActivity) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(anActivity);
		}
		return requestQueue;
	}

	final Runnable createUpdateRunnable(final ImageView aImageView, final Bitmap aBitmap, final String aTag, final ProgressBar aProgressBar) {
		return new ImageApplier(this, aImageView, aTag, aBitmap, aProgressBar);
	}

	/**
	 * Hashes each half of the string on its own and joins the two codes: "abcd" gives "3105" and
	 * "3169", so "31053169.jpg"; for odd lengths the second half is longer, and a negative code
	 * keeps its minus sign.
	 */
	private static String hashFileName(final String aStr) {
		final int half = aStr.length() / 2;

		final String first = "" + aStr.substring(0, half).hashCode();
		final String second = "" + aStr.substring(half).hashCode();

		return first + second + ".jpg";

	}

	private static synchronized BitmapMemoryCache getMemoryCache(final Activity activity) {
		if (memoryCache == null) {
			memoryCache = BitmapMemoryCache.getInstance(activity);
		}
		return memoryCache;
	}

	@Override
	protected final Object doInBackground(final Object... params) {

		final BitmapMemoryCache cache = getMemoryCache(activity);

		String hashName = hashFileName(url);
		Bitmap find = null;

		find = cache.get(hashName);

		// return without doing anything if already there
		final Object tag = imageView.getTag();
		// Counts as already there only for a String tag equal to this one plus a BitmapDrawable
		// holding a non-null bitmap; any other drawable is loaded again.
		if (tag != null) {
			if (tag instanceof String) {
				final String currentTag = (String) tag;
				if (imageTag.equals(currentTag)) {

					final Drawable drawable = imageView.getDrawable();
					if (drawable != null) {
						if (drawable instanceof BitmapDrawable) {
							final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
							if (bitmapDrawable.getBitmap() != null) {

								return null;
							}
						}
					}

				}
			}
		}

		// Tagging before any result is posted lets ImageApplier drop this result if a later load
		// retags the view.
		imageView.setTag(imageTag);

		if (find != null) {
			activity.runOnUiThread(createUpdateRunnable(imageView, find, imageTag, progressBar));
		} else {

			final Activity theActivity = activity;
			final ImageView theImageView = imageView;
			final String theUrl = url;
			final int theMaxWidth = maxWidth;
			final String theImageTag = imageTag;
			final ProgressBar progress = progressBar;
			final BitmapMemoryCache theCache = getMemoryCache(activity);

			// see if image is in phone
			final File cacheDir = DeviceUtils.getCacheDirectory(activity);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// Same key as the memory cache, so files and cache entries line up.
			final String fileName = hashFileName(theUrl);

			final File file = new File(cacheDir, fileName);
			// A cached file that does not decode is fetched again, and the fetch rewrites it.
			final Bitmap loaded = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
			// Files written by ImageScaleTask are already scaled and tinted, so a decoded file is
			// applied as is and promoted into memory.
			if (loaded != null) {
				theCache.put(fileName, loaded);
				theActivity.runOnUiThread(createUpdateRunnable(theImageView, loaded, theImageTag, progress));
			} else {

				// fetch images from url
				final RequestQueue queue = getRequestQueue(activity);
				if (queue != null) {

					final ImageErrorListener errorListener = new ImageErrorListener(this, theActivity);

					final ImageResponseListener imageListener = new ImageResponseListener(this, theMaxWidth, theCache, fileName,
							theActivity, theImageView, theImageTag, progress, file);

					// Zero maximum width and height make Volley decode at full size; resizing is
					// left to ImageScaleTask.
					queue.add(new ImageRequest(theUrl, imageListener, 0, 0, null, errorListener));
				}

			}
		}

		return null;
	}

}
