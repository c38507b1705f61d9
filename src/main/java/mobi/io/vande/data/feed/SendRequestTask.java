/*
 * Background task that asks ServerApi to delete the monitor for the feed item of the listener that
 * started it, reached through owner.owner.
 */
package mobi.io.vande.data.feed;

import android.os.AsyncTask;

import mobi.io.vande.net.ServerApi;

final class SendRequestTask extends AsyncTask {
	final SubmitClickListener owner;
	
	SendRequestTask(final SubmitClickListener owner) {
		this.owner = owner;
	}
	
	private String sendRequest() {
		ServerApi.sendDeleteMonitor(this.owner.owner.feedItem.uniqueKey);
		
		String result = null;
		// The task's result is always null.
		return result;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return sendRequest();
	}
}
