// Stand-in for Google Analytics v4's Tracker. Nothing is sent anywhere: hits
// are logged and kept, with the tracking id and the current screen name added as a tracker does.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        Log.i(TAG, "screen name: " + screenName);
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        if (screenName != null)
            hit.put("&cd", screenName);
        Log.i(TAG, "hit: " + hit);
        sentHits.add(hit);
    }

    /** The screen name last set (for tests). */
    public String getScreenName() {
        return screenName;
    }

    /** The hits sent so far (for tests). */
    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
