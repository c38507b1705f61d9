/*
 * Calls StoryViewBuilder.showPostProfile with the builder's current feedItem and the inflater and
 * container captured at construction. The feed item is read when tapped, not stored in this
 * listener.
 */
package mobi.io.vande.data.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class InflateClick implements View.OnClickListener {
    final StoryViewBuilder owner;
    private final LayoutInflater inflater;
    private final ViewGroup container;

    InflateClick(StoryViewBuilder storyViewBuilder, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        super();
        this.owner = storyViewBuilder;
        this.inflater = layoutInflater;
        this.container = viewGroup;
    }

    @Override
    public final void onClick(View view) {
        owner.showPostProfile(owner.feedItem, inflater, container);
    }
}
