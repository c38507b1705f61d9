/*
 * Flips the captured view between INVISIBLE and VISIBLE on each tap. Any state other than
 * INVISIBLE, including GONE, becomes INVISIBLE, so a GONE view needs two taps to appear.
 */
package mobi.io.vande.data.feed;

import android.view.View;

final class VisibilityToggleClick implements View.OnClickListener {
    final StoryViewBuilder owner;
    private final View view;

    VisibilityToggleClick(StoryViewBuilder storyViewBuilder, View view) {
        super();
        this.owner = storyViewBuilder;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if(this.view.getVisibility() == View.INVISIBLE)
            this.view.setVisibility(View.VISIBLE);
        else
           this.view.setVisibility(View.INVISIBLE);
    }
}
