/*
 * Toggles following a post's author, the same way the comment version does. The follow flag is
 * kept in the post's sourceUrl field and stored with setPostFollow. When authorName is empty, the
 * name saved on follow is taken from messageText.
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.widget.TextView;

import mobi.io.vande.data.Post;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.net.SocketEvent;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.utils.RequestParamsBuilder;

final class FollowToggleClickListener implements View.OnClickListener {
	final StoryViewBuilder owner;
	private final Post item;
	private final TextView button;
	
	FollowToggleClickListener(final StoryViewBuilder owner, TextView button, final Post item) {
		this.owner = owner;
		this.button = button;
		this.item = item;
	}
	
	@Override
	public final void onClick(final View v) {
		LocalStore store = LocalStore.getInstance(owner.activity);
		// Only the exact label Follow counts as not followed, so any other text, Following
		// included, takes the unfollow branch.
		if(button.getText().equals("Follow")) {
			int uid = StoryUtils.parseIntOrZero(item.locality);
			if(uid != 0) {
				store.addFollow(uid, ("".equals(item.authorName) ? item.messageText : item.authorName));
			}
			store.setPostFollow(item, "1");
			item.sourceUrl = "1";
			button.setText("Following");
			SocketManager.getInstance().emit(SocketEvent.FOLLOW_USER, RequestParamsBuilder.buildProfileParams(owner.activity, item.locality));
		}
		else {
			int uid = StoryUtils.parseIntOrZero(item.locality);
			if(uid != 0) {
				String uname = ("".equals(item.authorName) ? item.messageText : item.authorName);
				store.deleteFollow(uid);
			}
			// Unfollowing clears the flag to an empty string rather than 0.
			store.setPostFollow(item, "");
			item.sourceUrl = "";
			button.setText("Follow");
			SocketManager.getInstance().emit(SocketEvent.FOLLOW_USER, RequestParamsBuilder.buildProfileZeroParams(owner.activity, item.locality));
		}
	}
}
