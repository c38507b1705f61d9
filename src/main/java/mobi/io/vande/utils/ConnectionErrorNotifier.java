/*
 * Shows a long toast with the connection error message, skipped when no context was given; it also
 * builds a ConnectionErrorTask that calls back into this method.
 */
package mobi.io.vande.utils;

import android.content.Context;
import android.widget.Toast;

import mobi.io.vande.main.katana.R;

public final class ConnectionErrorNotifier {

	private Context	context;
	private Runnable errorTask;

	public ConnectionErrorNotifier(final Context aContext) {
		context = aContext;

		errorTask = new ConnectionErrorTask(this);

	}

	public final void showConnectionError() {
		if (context != null) {
			Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show();
		}
	}
}
