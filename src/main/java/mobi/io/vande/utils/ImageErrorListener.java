package mobi.io.vande.utils;

import android.app.Activity;

import com.android.volley.aa;
import com.android.volley.u;

import mobi.io.vande.main.katana.MessageDialogs;

final class ImageErrorListener implements u {
	final ImageLoadTask	task;
	private final Activity	activity;

	ImageErrorListener(final  ImageLoadTask task, final Activity activity) {
		this.task = task;

		this.activity = activity;
	}

	@Override
	public final void a(final aa anError) {
		MessageDialogs.showException(anError, activity);
	}
}
