/*
 * On tap, extracts a YouTube id from the stored string with StoryViewBuilder.extractYouTubeId and
 * builds a standalone player intent, flagged FLAG_ACTIVITY_NEW_TASK.
 */
package mobi.io.vande.data.feed;

import android.content.Intent;
import android.view.View;

import com.google.android.youtube.player.YouTubeStandalonePlayer;

final class YouTubePlayClick implements View.OnClickListener {
    final StoryViewBuilder owner;
    private final String videoId;
    
    YouTubePlayClick(StoryViewBuilder storyViewBuilder, String string) {
        super();
        this.owner = storyViewBuilder;
        this.videoId = string;
    }

    @Override
    public final void onClick(View view) {
        String id = StoryViewBuilder.extractYouTubeId(videoId);
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(owner.activity, "YOUR_YOUTUBE_API_KEY", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Nothing starts for an empty id; otherwise the result comes back to the owner's activity
        // with request code 1.
        if(intent != null && !id.equalsIgnoreCase(""))
            owner.activity.startActivityForResult(intent, 1);
    }
}
