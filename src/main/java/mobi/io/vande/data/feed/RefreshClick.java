/*
 * On tap, starts a RefreshTask for the comment captured when this listener was built, so each
 * comment row sends its own id in the background.
 */
package mobi.io.vande.data.feed;

import android.view.View;

import mobi.io.vande.data.Comment;

final class RefreshClick implements View.OnClickListener {
    final StoryViewBuilder owner;
    private final Comment comment;

    RefreshClick(StoryViewBuilder storyViewBuilder, Comment comment) {
        super();
        this.owner = storyViewBuilder;
        this.comment = comment;
    }

    @Override
    public final void onClick(View view) {
        new RefreshTask(this, comment).execute(new String[0]);
    }
}
