/*
 * Runnable that finishes the owning adapter's list refresh, but only when its list view exists and
 * a refresh is flagged.
 */
package mobi.io.vande.ui;

final class PendingRefresh implements Runnable {

	final FeedAdapter	owner;

	PendingRefresh(final FeedAdapter theFeedAdapter) {
		owner = theFeedAdapter;
	}

	@Override
	public final void run() {
		if (owner.listView != null && owner.refreshing) {
			owner.listView.completeRefresh();
		}
	}
}
