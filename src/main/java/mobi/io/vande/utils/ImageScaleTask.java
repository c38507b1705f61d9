/*
 * Processes a downloaded bitmap off the UI thread: scales it to the target width keeping its
 * aspect ratio, grays it with a darkening gradient, stores it in the memory cache, posts it to the
 * view, and writes it as a JPEG so later loads find it on disk.
 */
package mobi.io.vande.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import mobi.io.vande.main.katana.MessageDialogs;

final class ImageScaleTask implements Runnable {
	final ImageResponseListener	listener;
	private final Bitmap		source;
	private final int			maxWidth;
	private final File			file;
	private final BitmapMemoryCache	memoryCache;
	private final String		fileName;
	private final Activity		activity;
	private final ImageView		imageView;
	private final String		imageTag;
	private final ProgressBar	progressBar;

	ImageScaleTask(final ImageResponseListener theImageResponseListener, final Bitmap theBitmap, final int theMaxWidth,
			final BitmapMemoryCache theCache, final String theFileName, final Activity theActivity, final ImageView theImageView,
			final String theImageTag, final ProgressBar theProgressBar, final File theFile) {
		listener = theImageResponseListener;
		source = theBitmap;
		maxWidth = theMaxWidth;
		memoryCache = theCache;
		fileName = theFileName;
		activity = theActivity;
		imageView = theImageView;
		imageTag = theImageTag;
		progressBar = theProgressBar;
		file = theFile;

	}

	@Override
	public final void run() {
		if (source != null) {
			final int width = source.getWidth();
			final int height = source.getHeight();
			final double factor = height * 1.0 / (width * 1.0);
			final int newWidth = maxWidth;
			// Height follows the source ratio: an 800 by 600 source at width 400 gives factor 0.75
			// and height 300.
			final int newHeight = (int) (factor * newWidth);

			Bitmap scaled = null;
			// Running out of memory leaves scaled null, so nothing is cached, shown or saved.
			try {
				scaled = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
			} catch (final OutOfMemoryError e) {

			}

			if (scaled != null) {
				scaled = ImageShareHelper.toGrayscaleWithVignette(scaled);

				memoryCache.put(fileName, scaled);

				final Runnable task = listener.task.createUpdateRunnable(imageView, scaled, imageTag, progressBar);

				// The view is updated before the file write begins, so display does not wait on
				// disk.
				activity.runOnUiThread(task);

				FileOutputStream output = null;

				try {
					output = new FileOutputStream(file);
				} catch (final FileNotFoundException e) {

					e.printStackTrace();
				}

				// If the file cannot be opened, the image is still shown and cached, only not
				// saved.
				if (output != null) {
					scaled.compress(Bitmap.CompressFormat.JPEG, 100, output);
					try {
						output.close();
					} catch (final IOException e) {
						MessageDialogs.showToast(activity, e.getMessage() + " " + e);
					}

				}

			}

		}

	}
}
