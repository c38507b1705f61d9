/*
 * Toggles the current user's upvote on the owner's feed item when its icon is tapped. It plays a
 * grow animation, updates the vote counts on the feed item and in LocalStore, refreshes the count
 * label and the action row, then reports a like or dislike through the owner. The previous vote is
 * kept in feedItem.title, upvotes in feedItem.videoUrl and downvotes in feedItem.imageUrl.
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.io.vande.database.LocalStore;
import mobi.io.vande.main.katana.R;

final class FollowCountClickListener implements View.OnClickListener {
	final StoryViewBuilder owner;
	private final ImageView imageView;
	private final TextView countView;
	private final ViewHolder item;
	/**
	 * Passed unchanged to owner.likePost or owner.dislikePost.
	 */
	private final String key;
	
	FollowCountClickListener(final StoryViewBuilder owner, final ImageView imageView, final TextView countView, final ViewHolder item, final String key) {
		this.owner = owner;
		this.imageView = imageView;
		this.countView = countView;
		this.item = item;
		this.key = key;
	}
	
	@Override
	public final void onClick(final View v) {
		final Animation animation = AnimationUtils.loadAnimation(owner.activity, R.anim.grow);
		this.imageView.setAnimation(animation);
		animation.start();
		LocalStore store = LocalStore.getInstance(owner.activity.getApplicationContext());
		// A title of 0, or one that fails to parse, means no vote yet. A title of 1 means an
		// upvote, and any other number, such as -1, takes the downvote branch.
		int prevVote = 0;
		try {
			prevVote = Integer.parseInt(owner.feedItem.title);
		}
		catch(Exception e) {
		}
		if(prevVote == 0) {
			// Example: a label of 5 with videoUrl 3 becomes a label of 6, videoUrl 4 and title 1.
			int count = StoryViewBuilder.parseIntSafe("" + this.countView.getText()) + 1;
			int votes = StoryViewBuilder.parseIntSafe(owner.feedItem.videoUrl) + 1;
			owner.feedItem.videoUrl = "" + votes;
			owner.feedItem.title = "1";
			store.setPostUpvoteFor(owner.feedItem, "" + votes);
			store.setPostUpvoteMe(owner.feedItem);
			this.countView.setText("" + count);
			StoryViewBuilder.showActions(this.item);
			owner.likePost(this.key);
		}
		else if(prevVote == 1) {
			int count = StoryViewBuilder.parseIntSafe("" + this.countView.getText()) - 1;
			int votes = StoryViewBuilder.parseIntSafe(owner.feedItem.videoUrl) - 1;
			owner.feedItem.videoUrl = "" + votes;
			owner.feedItem.title = "0";
			store.setPostUpvoteFor(owner.feedItem, "" + votes);
			// Withdrawing the last vote brings the label to zero, so the action row is hidden
			// instead of shown.
			if(count == 0) {
				this.countView.setText("0");
				StoryViewBuilder.hideActions(this.item);
			}
			else {
				this.countView.setText("" + count);
				StoryViewBuilder.showActions(this.item);
			}
			owner.dislikePost(this.key);
			
		}
		else {
			// Turning a downvote into an upvote moves one vote across, so downvotes drop by one
			// and upvotes rise by one, while the label rises by only one.
			int count = StoryViewBuilder.parseIntSafe("" + this.countView.getText()) + 1;
			int votes = StoryViewBuilder.parseIntSafe(owner.feedItem.imageUrl) - 1;
			int upvotes = StoryViewBuilder.parseIntSafe(owner.feedItem.videoUrl) + 1;
			owner.feedItem.imageUrl = "" + votes;
			owner.feedItem.videoUrl = "" + upvotes;
			owner.feedItem.title = "1";
			store.setPostDownvoteFor(owner.feedItem, "" + votes);
			store.setPostUpvoteFor(owner.feedItem, "" + upvotes);
			if(count == 0) {
				this.countView.setText("0");
				StoryViewBuilder.hideActions(this.item);
			}
			else {
				this.countView.setText("" + count);
				StoryViewBuilder.showActions(this.item);
			}
			owner.likePost(this.key);
		}
	}
}
