package mobi.io.vande.ui;

import java.util.List;

import mobi.io.vande.data.Post;

/**
 * Runs on the UI thread: adds the loaded posts to the feed (on top when prepend is set, keeping
 * their order) and ends a pending refresh.
 */
final class PostsLoadedTask implements Runnable {

	final FeedAdapter	owner;
	private final List<Post>	posts;
	private final boolean	prepend;

	PostsLoadedTask(final FeedAdapter theFeedAdapter, final List<Post> posts, final boolean prepend) {
		owner = theFeedAdapter;
		this.posts = posts;
		this.prepend = prepend;
	}

	@Override
	public final void run() {
		if (prepend) {
			for (int i = posts.size() - 1; i >= 0; i--) {
				owner.prependPost(posts.get(i));
			}
		} else {
			for (int i = 0; i < posts.size(); i++) {
				owner.addPost(posts.get(i));
			}
		}
		owner.notifyDataSetChanged();
		owner.refreshing = false;
		if (owner.listView != null) {
			owner.listView.completeRefresh();
		}
	}
}
