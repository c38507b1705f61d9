package mobi.io.vande.ui;

final class PendingRefresh implements Runnable {

	final FeedAdapter	owner;

	PendingRefresh(final FeedAdapter theFeedAdapter) {
		owner = theFeedAdapter;
	}

	@Override
	public final void run() {
		if (owner.listView2 != null && owner.refreshing) {
			owner.listView2.completeRefresh();
		}
	}
}
