package mobi.io.vande.ui;

import android.content.Intent;
import android.view.View;

import mobi.io.vande.data.Post;
import mobi.io.vande.main.katana.EditCardActivity;

/**
 * The add-comment row: opens the compose screen for a comment on the post.
 */
final class AddCommentClick implements View.OnClickListener {

	final FeedAdapter	owner;
	private final int	groupPosition;
	private final Post	post;

	AddCommentClick(final FeedAdapter theFeedAdapter, final int groupPosition, final Post post) {
		owner = theFeedAdapter;
		this.groupPosition = groupPosition;
		this.post = post;
	}

	@Override
	public final void onClick(final View v) {
		Intent intent = new Intent(owner.context, EditCardActivity.class);
		intent.setType("comment");
		intent.putExtra("postId", post.uniqueKey);
		owner.context.startActivity(intent);
	}
}
