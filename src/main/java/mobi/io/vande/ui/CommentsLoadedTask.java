package mobi.io.vande.ui;

import java.util.List;

import mobi.io.vande.data.Comment;

/**
 * Runs on the UI thread: adds the loaded comments to the feed.
 */
final class CommentsLoadedTask implements Runnable {

	final FeedAdapter	owner;
	private final List<Comment>	comments;

	CommentsLoadedTask(final FeedAdapter theFeedAdapter, final List<Comment> comments) {
		owner = theFeedAdapter;
		this.comments = comments;
	}

	@Override
	public final void run() {
		for (int i = 0; i < comments.size(); i++) {
			owner.addComment(comments.get(i));
		}
		owner.notifyDataSetChanged();
	}
}
