/*
 * Forwards a tap to StoryViewBuilder.showCommentProfile with the comment, inflater and container
 * captured when the listener was built. Each comment row therefore opens the view for its own
 * comment, not the builder's current one.
 */
package mobi.io.vande.data.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.io.vande.data.Comment;

final class DetailClick implements View.OnClickListener {
    final StoryViewBuilder owner;
    private final Comment comment;
    private final LayoutInflater inflater;
    private final ViewGroup container;

    DetailClick(StoryViewBuilder storyViewBuilder, Comment comment, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        super();
        this.owner = storyViewBuilder;
        this.comment = comment;
        this.inflater = layoutInflater;
        this.container = viewGroup;
    }

    @Override
    public final void onClick(View view) {
        owner.showCommentProfile(comment, inflater, container);
    }
}
