package mobi.io.vande.main.katana;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps whether a screen of the app is in the foreground, and one analytics
 * tracker per TrackerType, built on first use.
 */
public class MyApplication extends Application {

    private static boolean inForeground;
    private final HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    public static void setInForeground() {
        inForeground = true;
    }

    public static void clearInForeground() {
        inForeground = false;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public synchronized Tracker getTracker(TrackerType type) {
        Tracker tracker = trackers.get(type);
        if (tracker == null) {
            tracker = new Tracker("YOUR_GA_TRACKING_ID");
            trackers.put(type, tracker);
        }
        return tracker;
    }
}
