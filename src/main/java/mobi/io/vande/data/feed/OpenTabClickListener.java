/*
 * Opens the owner's comment profile view for topComment when clicked, passing along the inflater
 * and container given at construction.
 */
package mobi.io.vande.data.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class OpenTabClickListener implements View.OnClickListener {
	final StoryViewBuilder owner;
	private final LayoutInflater inflater;
	private final ViewGroup container;
	
	OpenTabClickListener(final StoryViewBuilder owner, final LayoutInflater inflater, final ViewGroup container) {
		this.owner = owner;
		this.inflater = inflater;
		this.container = container;
	}
	
	@Override
	public final void onClick(final View v) {
		// The comment is taken from owner.topComment at the moment of the click rather than fixed
		// when the listener is created.
		owner.showCommentProfile(owner.topComment, this.inflater, this.container);
	}
}
