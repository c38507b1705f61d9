/*
 * Toggles following a comment's author and reads the current state from the button label, where
 * the text Follow means not followed yet. Each tap updates the local follow table, the comment's
 * stored follow flag and its followState, then swaps the label. It also emits a FOLLOW_USER socket
 * event whose parameters differ between following and unfollowing.
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.widget.TextView;

import mobi.io.vande.data.Comment;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.net.SocketEvent;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.utils.RequestParamsBuilder;

final class FollowCountToggleClickListener implements View.OnClickListener {
	final StoryViewBuilder owner;
	private final Comment item;
	private final TextView button;
	
	FollowCountToggleClickListener(final StoryViewBuilder owner, TextView button, final Comment item) {
		this.owner = owner;
		this.button = button;
		this.item = item;
	}
	
	@Override
	public final void onClick(final View v) {
		LocalStore store = LocalStore.getInstance(owner.activity);
		if(button.getText().equals("Follow")) {
			// locality is read as the author's numeric id. A null or non-numeric value gives 0,
			// which skips the follow table but still updates the flag and emits the event.
			int uid = StoryUtils.parseIntOrZero(item.locality);
			if(uid != 0) {
				// An empty authorName stores username as the name.
				store.addFollow(uid, ("".equals(item.authorName) ? item.username : item.authorName));
			}
			store.setCommentFollow(item, "1");
			item.followState = "1";
			button.setText("Following");
			SocketManager.getInstance().emit(SocketEvent.FOLLOW_USER, RequestParamsBuilder.buildProfileParams(owner.activity, item.locality));
		}
		else {
			int uid = StoryUtils.parseIntOrZero(item.locality);
			if(uid != 0) {
				String uname = ("".equals(item.authorName) ? item.username : item.authorName);
				store.deleteFollow(uid);
			}
			store.setCommentFollow(item, "");
			item.followState = "";
			button.setText("Follow");
			SocketManager.getInstance().emit(SocketEvent.FOLLOW_USER, RequestParamsBuilder.buildProfileZeroParams(owner.activity, item.locality));
		}
	}
}
