/*
 * Does nothing on tap; attaching it still marks the view clickable, so taps stop at that view.
 */
package mobi.io.vande.data.feed;

import android.view.View;

final class NoOpClick implements View.OnClickListener {
    final StoryViewBuilder owner;

    NoOpClick(StoryViewBuilder storyViewBuilder) {
        super();
        this.owner = storyViewBuilder;
    }

    @Override
    public final void onClick(View v) {
    }
}
