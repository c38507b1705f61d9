package mobi.io.vande.ui;

/**
 * Told by FeedAdapter when the comments of the post it registered for change.
 */
public interface DataChangeListener {

	void onDataChanged();
}
