/*
 * Shares the builder's top comment to the "com.whatsapp" package: as an image of the captured
 * layout when its imageUrl is non-empty, otherwise as text.
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.widget.FrameLayout;

import mobi.io.vande.main.katana.BenchoFragmentActivity;

final class WhatsAppShareClick implements View.OnClickListener {
    final StoryViewBuilder owner;
    private final FrameLayout layout;

    WhatsAppShareClick(StoryViewBuilder storyViewBuilder, FrameLayout frameLayout) {
        super();
        this.owner = storyViewBuilder;
        this.layout = frameLayout;
    }

    @Override
    public final void onClick(View v) {
        {
            // The top comment is read when tapped, so the builder's state at that moment decides
            // what is shared.
            if(!owner.topComment.imageUrl.equals(""))
                ((BenchoFragmentActivity) owner.activity).shareCardImage("com.whatsapp", layout, owner.topComment);
            else
                ((BenchoFragmentActivity) owner.activity).shareCardText("com.whatsapp", owner.topComment);
        }
    }
}
