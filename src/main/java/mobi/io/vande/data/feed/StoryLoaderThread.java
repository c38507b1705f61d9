/*
 * Thread that runs the adapter's loadContacts away from the caller's thread once started.
 */
package mobi.io.vande.data.feed;

final class StoryLoaderThread extends Thread {
	final ContactsAdapter owner;
	
	StoryLoaderThread(final ContactsAdapter owner) {
		this.owner = owner;
	}

	@Override public final void run() {
		this.owner.loadContacts();
	}
}
