/*
 * Runnable, posted to the UI thread, that sets a loaded bitmap on an image view and hides its
 * progress bar.
 */
package mobi.io.vande.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

final class ImageApplier implements Runnable {
	final ImageLoadTask			task;
	private final ImageView		imageView;
	private final Bitmap		bitmap;
	private final String		expectedTag;
	private final ProgressBar	progressBar;

	ImageApplier(final ImageLoadTask aTask, final ImageView anImageView, final String anExpectedTag, final Bitmap aBitmap,
			final ProgressBar aProgressBar) {
		task = aTask;

		imageView = anImageView;
		expectedTag = anExpectedTag;
		bitmap = aBitmap;
		progressBar = aProgressBar;
	}

	@Override
	public final void run() {

		// The bitmap is applied only while the view's tag still equals the tag this load began
		// with, so a view reused for another image keeps its newer content.
		if (imageView != null) {
			final String actualTag = imageView.getTag() + "";
			if (actualTag != null) {
				if (actualTag.equals(expectedTag)) {
					imageView.setImageBitmap(bitmap);

					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		}

	}
}
