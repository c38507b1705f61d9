/*
 * Shares the owner's current feed item to the Facebook app as an image made from the given layout,
 * by handing both to the hosting activity's sharePostImage.
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.widget.FrameLayout;

import mobi.io.vande.main.katana.BenchoFragmentActivity;

/**
 * Clicks fail with a ClassCastException unless owner.activity is a BenchoFragmentActivity.
 */
final class FacebookShareClickListener implements View.OnClickListener {
	final StoryViewBuilder owner;
	private final FrameLayout layout;
	
	FacebookShareClickListener(final StoryViewBuilder owner, final FrameLayout layout) {
		this.owner = owner;
		this.layout = layout;
	}
	
	@Override
	public final void onClick(final View v) {
		// Facebook always gets the image share, whatever the timestamp.
		owner.feedItem.timestamp.equals("");
		((BenchoFragmentActivity) owner.activity).sharePostImage("com.facebook.katana", layout, owner.feedItem);
	}
}
