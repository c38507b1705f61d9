/*
 * On tap, asks the hosting BenchoFragmentActivity to share the owner's current feed item as text
 * to the "com.twitter.android" package; the cast requires that activity type.
 */
package mobi.io.vande.data.feed;

import android.view.View;

import mobi.io.vande.main.katana.BenchoFragmentActivity;

final class TwitterShareClick implements View.OnClickListener {
    final StoryViewBuilder owner;

    TwitterShareClick(StoryViewBuilder storyViewBuilder) {
        super();
        this.owner = storyViewBuilder;
    }

    @Override
    public final void onClick(View view) {
        ((BenchoFragmentActivity) owner.activity).sharePostText("com.twitter.android", owner.feedItem);
    }
}
