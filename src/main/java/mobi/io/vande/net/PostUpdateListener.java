/*
 * Handles JSON that the socket pushes for the "post" target on behalf of a SyncTask. It branches
 * on action_type: new posts and comments are parsed and stored through ResponseParser, and vote
 * counts are written to LocalStore by content type. Every action that brings data refreshes the
 * task's lastPostTime, which keeps SyncTask's polling loop running.
 */
package mobi.io.vande.net;

import java.util.List;

import mobi.io.vande.data.Comment;
import mobi.io.vande.data.Post;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.utils.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

final class PostUpdateListener
  implements JsonResponseListener
{
  final SyncTask task;

  PostUpdateListener(SyncTask task)
  {
    this.task = task;
  }

  public final void onResponse(JSONObject response)
  {
    if (response != null)
    {
      String actionType = null;
      try {
		actionType = response.getString("action_type");
	} catch (JSONException e) {
		e.printStackTrace();
	}
      if (actionType != null)
        if (actionType.equalsIgnoreCase("add_posts"))
        {
          // Only a non-empty result marks activity; an empty or null list leaves the timer alone,
          // so the sync loop can still end.
          List<Post> postList = ResponseParser.parseGroups(response, this.task.service, true, 0);
          if ((postList != null) && (postList.size() > 0))
            this.task.lastPostTime = System.currentTimeMillis();
        }
        else if (actionType.equalsIgnoreCase("add_comments"))
        {
          List<Comment> commentList = ResponseParser.parsePosts(response, this.task.service, true);
          if ((commentList != null) && (commentList.size() > 0))
            this.task.lastPostTime = System.currentTimeMillis();
        }
        else if (actionType.equalsIgnoreCase("update_upvote"))
        {
          String contentType = null;
          try {
        	  contentType = response.getString("content_type");
          } catch (Exception e) {}
          // Without a content type the update cannot be routed to a post or a comment, so it is
          // dropped before the timer is touched.
          if (contentType == null)
            return;
          String uniqueKey = null;
          try {
        	  uniqueKey = response.getString("id");
          } catch (Exception e) {}
          // The timer is refreshed even when the id is missing and nothing ends up stored.
          this.task.lastPostTime = System.currentTimeMillis();
          String upvotes = null;
          try {
			upvotes = response.getString("upvote");
		} catch (JSONException e) {
			e.printStackTrace();
		}
          String downvotes = null;
          try {
			downvotes = response.getString("downvote");
		} catch (JSONException e) {
			e.printStackTrace();
		}
          // Upvotes and downvotes are written separately, so a message that carries only one count
          // still updates it; other content types are ignored.
          if (uniqueKey != null)
          {
            LocalStore database = LocalStore.getInstance(this.task.service);
            if ("post".equals(contentType))
            {
              if (upvotes != null) {
				  database.setPostUpvote(uniqueKey, upvotes);
              }
              if (downvotes != null) {
				  database.setPostDownvote(uniqueKey, downvotes);
                }
            }
            else if ("comment".equals(contentType))
            {
              if (upvotes != null) {
				  database.setCommentUpvoteById(uniqueKey, upvotes);
                }
              if (downvotes != null) {
				  database.setCommentDownvoteById(uniqueKey, downvotes);
                }
            }
          }
        }
    }
  }
}
