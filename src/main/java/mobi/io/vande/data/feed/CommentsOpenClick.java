/*
 * Opens DummyActivity6 for the owning builder's current feed item, passing its uniqueKey under the
 * "postId" extra so the started screen knows which post to load.
 */
package mobi.io.vande.data.feed;

import android.content.Intent;
import android.view.View;

import mobi.io.vande.main.katana.DummyActivity6;

final class CommentsOpenClick implements View.OnClickListener {
    final StoryViewBuilder owner;

    CommentsOpenClick(StoryViewBuilder storyViewBuilder) {
        super();
        this.owner = storyViewBuilder;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(owner.activity, DummyActivity6.class);
        intent.putExtra("postId", owner.feedItem.uniqueKey);
        owner.activity.startActivity(intent);
    }
}
