/*
 * On click, asks the owner to show the profile for its feed item's post, inflated with the
 * inflater and container given to the constructor.
 */
package mobi.io.vande.data.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class OpenListClickListener implements View.OnClickListener {
	final StoryViewBuilder owner;
	private final LayoutInflater inflater;
	private final ViewGroup container;
	
	OpenListClickListener(final StoryViewBuilder owner, final LayoutInflater inflater, final ViewGroup container) {
		this.owner = owner;
		this.inflater = inflater;
		this.container = container;
	}
	
	@Override
	public final void onClick(final View v) {
		// feedItem is read at click time, not when the listener is built.
		owner.showPostProfile(owner.feedItem, this.inflater, this.container);
	}
}
