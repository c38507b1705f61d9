/*
 * Handles "activity" responses by passing the whole JSON object, with the context given at
 * construction, to ResponseParser.saveHistory.
 */
package mobi.io.vande.ui;

import android.content.Context;

import mobi.io.vande.net.JsonResponseListener;
import mobi.io.vande.utils.ResponseParser;

import org.json.JSONObject;

/**
 * Answers on the "activity" channel: stores the user's activity history.
 */
final class ActivityCallback implements JsonResponseListener {

	final FeedAdapter	owner;
	private final Context	context;

	ActivityCallback(final FeedAdapter theFeedAdapter, final Context context) {
		owner = theFeedAdapter;
		this.context = context;
	}

	@Override
	public final void onResponse(final JSONObject response) {
		// A null response is dropped without any error or message.
		if (response != null) {
			ResponseParser.saveHistory(context, response);
		}
	}
}
