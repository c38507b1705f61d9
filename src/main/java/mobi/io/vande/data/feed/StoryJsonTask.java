/*
 * Runnable that passes the JSON object given at construction to the adapter's updateStatus when
 * run.
 */
package mobi.io.vande.data.feed;

import org.json.JSONObject;

final class StoryJsonTask implements Runnable {
	final ContactsAdapter owner;
	private final JSONObject json;
	
	StoryJsonTask(final ContactsAdapter owner, final JSONObject json) {
		this.owner = owner;
		this.json = json;
	}

	@Override
	public final void run() {
		this.owner.updateStatus(this.json);
	}
}
