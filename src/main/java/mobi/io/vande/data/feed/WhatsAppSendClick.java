/*
 * On tap, shares the owner's current feed item as text to the "com.whatsapp" package through the
 * hosting BenchoFragmentActivity, which the cast requires.
 */
package mobi.io.vande.data.feed;

import android.view.View;

import mobi.io.vande.main.katana.BenchoFragmentActivity;

final class WhatsAppSendClick implements View.OnClickListener {
    final StoryViewBuilder owner;

    WhatsAppSendClick(StoryViewBuilder storyViewBuilder) {
        super();
        this.owner = storyViewBuilder;
    }

    @Override
    public final void onClick(View view) {
        ((BenchoFragmentActivity) owner.activity).sharePostText("com.whatsapp", owner.feedItem);
    }
}
