/*
 * Stores the client id and then the user's counters from each non-null JSON answer, both through
 * ResponseParser with the Context given at construction; a null answer stores nothing and raises
 * no error.
 */
package mobi.io.vande.ui;

import android.content.Context;

import mobi.io.vande.net.JsonResponseListener;
import mobi.io.vande.utils.ResponseParser;

import org.json.JSONObject;

/**
 * Answers on the "user" channel: stores the client id and the user's counters.
 */
final class UserCallback implements JsonResponseListener {

	final FeedAdapter	owner;
	private final Context	context;

	UserCallback(final FeedAdapter theFeedAdapter, final Context context) {
		owner = theFeedAdapter;
		this.context = context;
	}

	@Override
	public final void onResponse(final JSONObject response) {
		if (response != null) {
			ResponseParser.saveClientId(context, response);
			ResponseParser.saveCounters(context, response);
		}
	}
}
