/*
 * Runnable that resets a view's background to the be_white color from the adapter's context, then
 * invalidates the view so it redraws.
 */
package mobi.io.vande.data.feed;

import android.view.View;

import mobi.io.vande.main.katana.R;

final class StoryBackgroundTask implements Runnable {
	final ContactsAdapter owner;
	private final View view;
	
	StoryBackgroundTask(final ContactsAdapter owner, final View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.setBackgroundColor(this.owner.context.getResources().getColor(R.color.be_white));
		this.view.invalidate();
	}
}
