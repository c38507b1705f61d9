/*
 * Volley error callback for image loads that reports the failure through
 * MessageDialogs.showException on the activity that started the load.
 */
package mobi.io.vande.utils;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mobi.io.vande.main.katana.MessageDialogs;

final class ImageErrorListener implements Response.ErrorListener {
	final ImageLoadTask	task;
	private final Activity	activity;

	ImageErrorListener(final  ImageLoadTask task, final Activity activity) {
		this.task = task;

		this.activity = activity;
	}

	@Override
	public final void onErrorResponse(final VolleyError anError) {
		MessageDialogs.showException(anError, activity);
	}
}
