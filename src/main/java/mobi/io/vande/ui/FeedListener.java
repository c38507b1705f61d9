package mobi.io.vande.ui;

/**
 * Asked by AnimatedExpandableListView to load newer items when the list is pulled or its header
 * tapped.
 */
public interface FeedListener {

	void loadMore();
}
