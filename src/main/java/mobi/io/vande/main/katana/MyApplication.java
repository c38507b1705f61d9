package mobi.io.vande.main.katana;

import android.app.Application;

import java.util.HashMap;

/**
 * The application: keeps whether a screen of the app is in the foreground, and one analytics
 * tracker per TrackerType, built on first use.
 */
public class MyApplication extends Application {

    private static boolean inForeground;
    private final HashMap<TrackerType, com.google.android.gms.analytics.k> trackers = new HashMap<TrackerType, com.google.android.gms.analytics.k>();

    public static void setInForeground() {
        inForeground = true;
    }

    public static void clearInForeground() {
        inForeground = false;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public synchronized com.google.android.gms.analytics.k getTracker(TrackerType type) {
        com.google.android.gms.analytics.k tracker = trackers.get(type);
        if (tracker == null) {
            tracker = new com.google.android.gms.analytics.k("YOUR_GA_TRACKING_ID");
            trackers.put(type, tracker);
        }
        return tracker;
    }
}
