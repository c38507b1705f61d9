/*
 * On tap, starts a new LoadTask for the owner's feed item, so each tap runs a separate background
 * task.
 */
package mobi.io.vande.data.feed;

import android.view.View;

final class LoadClick implements View.OnClickListener {
    final StoryViewBuilder owner;

    LoadClick(StoryViewBuilder storyViewBuilder) {
        super();
        this.owner = storyViewBuilder;
    }

    @Override
    public final void onClick(View view) {
        new LoadTask(this).execute(new String[0]);
    }
}
