/*
 * Starts a new SyncTask with no string arguments on each click, since one AsyncTask instance can
 * run only once.
 */
package mobi.io.vande.data.feed;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
	final StoryViewBuilder owner;
	
	ShareClickListener(final StoryViewBuilder owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(final View v) {
		new SyncTask(this).execute(new String[0]);
	}
}
