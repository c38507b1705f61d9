// Stand-in for Flurry Analytics' FlurryAgent. Nothing is sent anywhere: sessions and
// events are logged, and the event names are kept so tests can see what was logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static final List<String> loggedEvents = new ArrayList<String>();
    private static int openSessions;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        openSessions++;
        Log.i(TAG, "session start: " + context.getClass().getName() + " (key " + apiKey + ")");
    }

    /** A timed event, ended by endTimedEvent. */
    public static synchronized void logEvent(String eventName) {
        Log.i(TAG, "event: " + eventName);
        loggedEvents.add(eventName);
    }

    public static synchronized void logEvent(String eventName, Map<String, String> params) {
        Log.i(TAG, "event: " + eventName + " " + params);
        loggedEvents.add(eventName);
    }

    public static synchronized void onEndSession(Context context) {
        openSessions--;
        Log.i(TAG, "session end: " + context.getClass().getName());
    }

    public static synchronized void endTimedEvent(String eventName) {
        Log.i(TAG, "event end: " + eventName);
    }

    /** The names of the events logged so far (for tests). */
    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(loggedEvents);
    }

    /** Sessions started and not yet ended (for tests). */
    public static synchronized int getOpenSessions() {
        return openSessions;
    }
}
