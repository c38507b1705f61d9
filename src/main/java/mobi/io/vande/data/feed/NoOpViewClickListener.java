/*
 * Click listener with an empty onClick; nothing here reads the owner it keeps.
 */
package mobi.io.vande.data.feed;

import android.view.View;

final class NoOpViewClickListener implements View.OnClickListener {
	final StoryViewBuilder owner;
	
	NoOpViewClickListener(final StoryViewBuilder owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(final View v) {
		/* NOP */
	}
}
