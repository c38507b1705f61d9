/*
 * Runnable that replaces the adapter's contacts with a fresh empty list before adding the given
 * items, so earlier contacts are dropped rather than appended to.
 */
package mobi.io.vande.data.feed;

import java.util.ArrayList;
import java.util.List;

final class StoryListLoadTask implements Runnable {
	final ContactsAdapter owner;
	private final List items;
	
	StoryListLoadTask(final ContactsAdapter owner, final List items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public final void run() {
		this.owner.contacts = new ArrayList<>();
		this.owner.addContacts(this.items);
	}
}
