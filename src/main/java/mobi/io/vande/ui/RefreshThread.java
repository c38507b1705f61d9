/*
 * Background thread whose only work is to make a suggestion adapter reload its names from local
 * data, off the calling thread.
 */
package mobi.io.vande.ui;

final class RefreshThread extends Thread {

	final SearchSuggestAdapter	adapter;

	RefreshThread(final SearchSuggestAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.refreshFromLocalData();
	}
}
