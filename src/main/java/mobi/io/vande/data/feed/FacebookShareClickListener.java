package mobi.io.vande.data.feed;

import android.view.View;
import android.widget.FrameLayout;

import mobi.io.vande.main.katana.DummyActivity;

final class FacebookShareClickListener implements View.OnClickListener {
	final StoryViewBuilder owner;
	private final FrameLayout layout;
	
	FacebookShareClickListener(final StoryViewBuilder owner, final FrameLayout layout) {
		this.owner = owner;
		this.layout = layout;
	}
	
	/**
	 * owner.activity must be a DummyActivity, or the cast throws ClassCastException on every
	 * click.
	 */
	@Override
	public final void onClick(final View v) {
		// Facebook always gets the image share, whatever the timestamp.
		owner.feedItem.timestamp.equals("");
		((DummyActivity) owner.activity).sharePostImage("com.facebook.katana", layout, owner.feedItem);
	}
}
