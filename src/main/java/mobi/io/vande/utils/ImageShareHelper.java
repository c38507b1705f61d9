/*
 * Builds shareable images and gray-toned bitmaps. Sharing renders every row of a StoryAdapter into
 * one tall bitmap, saves it as a PNG in the directory from DeviceUtils.getZorryDir, and opens a
 * chooser to send it with a caption, with a progress dialog shown during rendering. The grayscale
 * method is also used by ImageScaleTask on downloaded images.
 */
package mobi.io.vande.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import mobi.io.vande.data.feed.StoryAdapter;
import mobi.io.vande.main.katana.R;
import mobi.io.vande.net.DeviceUtils;

public final class ImageShareHelper {

	private static final Bitmap.CompressFormat	IMAGE_FORMAT	= Bitmap.CompressFormat.PNG;

	/**
	 * Stacks rows vertically: bitmap width is the widest row and height is the sum of all row
	 * heights.
	 */
	private static Bitmap renderViewsToBitmap(final Activity anActivity, final StoryAdapter aStoryAdapter) {
		final View[] views = new View[aStoryAdapter.getCount()];

		int maxWidth = 0;
		int totalHeight = 0;

		// measure views
		for (int i = 0; i < views.length; i++) {
			try {
				// A row that is null or throws while being built or measured is left out and takes
				// no space.
				final View view = aStoryAdapter.createRow(i);
				if (view != null) {
					// Each row is forced to the screen width, while its height is left free.
					view.measure(View.MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenWidth(anActivity), View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.UNSPECIFIED));
					view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
					if (view.getMeasuredWidth() > maxWidth) {
						maxWidth = view.getMeasuredWidth();
					}
					totalHeight += view.getMeasuredHeight();
					views[i] = view;
				}
			} catch (final Exception e) {

			}
		}

		// create bitmap
		final Bitmap bitmap = Bitmap.createBitmap(maxWidth, totalHeight, Bitmap.Config.ARGB_8888);

		// canvas
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		// render
		for (int i = 0; i < views.length; i++) {
			// Rows 120 and 80 pixels tall give a 200-pixel bitmap; after the first translation the
			// second row is drawn at y 120.
			if (views[i] != null) {
				final int height = views[i].getMeasuredHeight();

				views[i].draw(canvas);
				// translate canvas
				canvas.translate(0, height);
			}
		}

		return bitmap;
	}

	/**
	 * Returns a same-sized gray copy with a vertical gradient drawn over it, transparent at the
	 * top and black at alpha 0x64 at the bottom.
	 */
	public static Bitmap toGrayscaleWithVignette(final Bitmap bmpOriginal) {
		final int height = bmpOriginal.getHeight();
		final int width = bmpOriginal.getWidth();

		final Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(bmpGrayscale);
		final Paint paint = new Paint();
		final ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		final ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);

		final Bitmap bwBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Paint paintBlur = new Paint();
		paintBlur.setShader(new LinearGradient(0, 0, 0, height, Color.argb(0x00, 0x00, 0x00, 0x00), Color.argb(0x64, 0x00, 0x00,
				0x00), Shader.TileMode.MIRROR));
		// The gradient goes onto the gray copy's canvas, so it is part of the returned bitmap.
		c.drawRect(0, 0, width, height, paintBlur);

		return bmpGrayscale;
	}

	public static void shareViewsAsImage(final Activity anActivity, final String aPackageName, final StoryAdapter aStoryAdapter,
			final String aFilename, final String aCaption) {
		final String downloadFileName = aFilename + ".png";

		final File dir = DeviceUtils.getZorryDir();

		final ProgressDialog dialog = ProgressDialog.show(anActivity, "Please wait", "Creating image...");
		dialog.show();

		if (!dir.exists()) {
			dir.mkdirs();
		}

		final File downloadFile = new File(dir, downloadFileName);

		try {
			// With no usable rows the bitmap size is zero, createBitmap throws, and the catch
			// below cancels the dialog.
			final Bitmap bitmap = renderViewsToBitmap(anActivity, aStoryAdapter);
			final FileOutputStream out = new FileOutputStream(downloadFile);
			bitmap.compress(IMAGE_FORMAT, 100, out);
			out.close();

		} catch (final Exception e) {
			// Nothing is shared when the image could not be made.
			e.printStackTrace();
			dialog.cancel();
			return;
		}
		dialog.cancel();

		final Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);

		// A package name limits the send to that one app; null leaves the choice to the chooser.
		if (aPackageName != null) {
			sendIntent.setPackage(aPackageName);
		}

		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(downloadFile));
		sendIntent.setType("image/*");
		sendIntent.putExtra(Intent.EXTRA_TEXT, aCaption);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Started for a result with request code 1, so the activity's result callback can
		// recognise the return.
		anActivity.startActivityForResult(Intent.createChooser(sendIntent, anActivity.getResources().getText(R.string.send_to)), 1);
	}
}
