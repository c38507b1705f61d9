/*
 * Shares the owner's feed item to WhatsApp, as an image rendered from the layout when the item has
 * a timestamp and as text when the timestamp is empty.
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.widget.FrameLayout;

import mobi.io.vande.main.katana.BenchoFragmentActivity;

final class WhatsAppShareClickListener implements View.OnClickListener {
	final StoryViewBuilder owner;
	private final FrameLayout layout;
	
	WhatsAppShareClickListener(final StoryViewBuilder owner, final FrameLayout layout) {
		this.owner = owner;
		this.layout = layout;
	}
	
	@Override
	public final void onClick(final View v) {
		// Unlike the Facebook listener, the choice depends on the timestamp, so items without one
		// go out as text.
		if(!owner.feedItem.timestamp.equals("")) {
			((BenchoFragmentActivity) owner.activity).sharePostImage("com.whatsapp", layout, owner.feedItem);
		}
		else {
			((BenchoFragmentActivity) owner.activity).sharePostText("com.whatsapp", owner.feedItem);
		}
	}
}
