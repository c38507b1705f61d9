/*
 * Holds one row's views and the story id bound to it; the constructor sets only the owner.
 */
package mobi.io.vande.data.feed;

import android.widget.ImageView;
import android.widget.TextView;

final class StoryViewHolder {
	String storyId;
	TextView titleView, subtitleView, actionView, countView;
	ImageView imageView;
	final ContactsAdapter owner;
	
	StoryViewHolder(final ContactsAdapter owner) {
		this.owner = owner;
	}
}
