/*
 * Launches a new SendRequestTask on every click, which sends the delete-monitor request for the
 * owner's feed item in the background.
 */
package mobi.io.vande.data.feed;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {
	final StoryViewBuilder owner;
	
	SubmitClickListener(final StoryViewBuilder owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(final View v) {
		new SendRequestTask(this).execute(new String[0]);
	}
}
