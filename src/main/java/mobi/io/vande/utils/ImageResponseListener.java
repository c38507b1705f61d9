/*
 * Volley success callback for a network image load; it carries all the state the next step needs
 * and hands it to a new ImageScaleTask.
 */
package mobi.io.vande.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Response;

import java.io.File;

final class ImageResponseListener implements Response.Listener {
	final ImageLoadTask				task;
	private final Activity			activity;
	private final ImageView			imageView;
	private final int				maxWidth;
	private final BitmapMemoryCache	memoryCache;
	private final String			fileName;
	private final String			imageTag;
	private final ProgressBar		progressBar;
	private final File				file;

	ImageResponseListener(final ImageLoadTask imageLoadTask, final int aMaxWidth, final BitmapMemoryCache aMemoryCache,
			final String aFileName, final Activity anActivity, final ImageView anImageView, final String anImageTag,
			final ProgressBar aProgressBar, final File aFile) {
		task = imageLoadTask;

		maxWidth = aMaxWidth;
		memoryCache = aMemoryCache;
		fileName = aFileName;
		activity = anActivity;
		imageView = anImageView;
		imageTag = anImageTag;
		progressBar = aProgressBar;
		file = aFile;

	}

	@Override
	public final void onResponse(final Object aResponse) {

		// The cast holds because this listener is only attached to an ImageRequest, which delivers
		// bitmaps.
		final Bitmap bitmap = (Bitmap) aResponse;

		final Runnable lowTask = new ImageScaleTask(this, bitmap, maxWidth, memoryCache, fileName, activity, imageView, imageTag,
				progressBar, file);
		// Scaling, tinting and the file write run on a new thread, not on the thread delivering
		// the response.
		new Thread(lowTask).start();

	}
}
