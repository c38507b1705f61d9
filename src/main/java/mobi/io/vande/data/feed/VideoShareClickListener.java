/*
 * On click, opens the video from the stored string in the YouTube standalone player, taking the
 * same steps as the play listener.
 */
package mobi.io.vande.data.feed;

import android.content.Intent;
import android.view.View;

import com.google.android.youtube.player.YouTubeStandalonePlayer;

final class VideoShareClickListener implements View.OnClickListener {
	final StoryViewBuilder owner;
	private final String videoId;
	
	VideoShareClickListener(final StoryViewBuilder owner, final String videoId) {
		this.owner = owner;
		this.videoId = videoId;
	}
	
	@Override
	public final void onClick(final View v) {
		// The stored string goes through extractYouTubeId before the player intent is built.
		String url = StoryViewBuilder.extractYouTubeId(this.videoId);
		Intent intent = YouTubeStandalonePlayer.createVideoIntent(owner.activity, "YOUR_YOUTUBE_API_KEY", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity starts only when the extracted id is non-empty, using request code 1.
        if ((intent != null) && !url.equalsIgnoreCase("")) {
        	owner.activity.startActivityForResult(intent, 1);
        }
	}
}
