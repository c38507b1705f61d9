// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer: createVideoIntent gives an
// Intent that plays the video in whatever app views YouTube links (the YouTube app or a browser). The
// developer key is only needed by the real player service.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }
}
