package mobi.io.vande.utils;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import mobi.io.vande.data.Comment;
import mobi.io.vande.data.DataItem;
import mobi.io.vande.data.Post;

/**
 * Builds the display text of posts or comments whose formatting was deferred, off the UI thread.
 * The list is copied first, since its owner keeps changing it.
 */
public final class LoadTask extends AsyncTask {
	private final List<DataItem>	items;
	private final boolean			isPosts;

	public LoadTask(final List<? extends DataItem> items, final boolean isPosts) {
		this.items = new ArrayList<DataItem>(items);
		this.isPosts = isPosts;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		for (int i = 0; i < items.size(); i++) {
			if (isPosts) {
				((Post) items.get(i)).formatText();
			} else {
				((Comment) items.get(i)).formatText();
			}
		}
		return null;
	}
}
