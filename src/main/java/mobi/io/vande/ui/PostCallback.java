package mobi.io.vande.ui;

import java.util.List;

import mobi.io.vande.data.Comment;
import mobi.io.vande.data.Post;
import mobi.io.vande.net.JsonResponseListener;
import mobi.io.vande.utils.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers on the "post" channel: new posts and new comments are stored and handed to the feed.
 */
final class PostCallback implements JsonResponseListener {

	final FeedAdapter	owner;

	PostCallback(final FeedAdapter theFeedAdapter) {
		owner = theFeedAdapter;
	}

	@Override
	public final void onResponse(final JSONObject response) {
		if (response != null) {
			String actionType = null;
			try {
				actionType = response.getString("action_type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (actionType != null) {
				if (actionType.equalsIgnoreCase("add_posts")) {
					List<Post> postList = ResponseParser.parseGroups(response, owner.context, true, owner.getFeedTypeId());
					if (postList != null) {
						// While a refresh is pending the new posts go on top.
						owner.onPostsLoaded(postList, owner.refreshing);
					}
				} else if (actionType.equalsIgnoreCase("add_comments")) {
					List<Comment> commentList = ResponseParser.parsePosts(response, owner.context, true);
					if (commentList != null) {
						owner.onCommentsLoaded(commentList);
					}
				}
			}
		}
	}
}
