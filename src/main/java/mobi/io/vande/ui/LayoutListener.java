package mobi.io.vande.ui;

import android.view.ViewTreeObserver;

/**
 * Marks the feed laid out on the first global layout and then removes itself.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final FeedAdapter	owner;

	LayoutListener(final FeedAdapter theFeedAdapter) {
		owner = theFeedAdapter;
	}

	@Override
	public final void onGlobalLayout() {
		owner.layoutReady = true;
		owner.listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
