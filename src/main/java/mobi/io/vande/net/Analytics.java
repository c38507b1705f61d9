/*
 * Wraps Flurry and Google Analytics calls behind one on/off flag that is decided once per process.
 * startSession has to run first: on its first call it asks DeviceUtils.checkDeviceAllowed and
 * stores the answer. It also sends a screen view named after the activity class. Every other
 * method just forwards to Flurry while the flag is true.
 */
package mobi.io.vande.net;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import mobi.io.vande.main.katana.MyApplication;
import mobi.io.vande.main.katana.TrackerType;

public final class Analytics {
	
	private static boolean analyticsEnabled = true;
	private static boolean initialized = false;

	public static void startSession(Activity activity) {
		// Until this first check runs, analyticsEnabled keeps its default of true, so events
		// logged before any startSession are still sent.
		if (!initialized) {
			analyticsEnabled = DeviceUtils.checkDeviceAllowed(activity);
			initialized = true;
		}
		if (analyticsEnabled) {
			FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
	        Tracker t = ((MyApplication) activity.getApplication()).getTracker(TrackerType.APP_TRACKER);
	        t.setScreenName(activity.getClass().getName());
	        t.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	public static void logEvent(String name) {
		if (analyticsEnabled) {
			FlurryAgent.logEvent(name);
		}
	}

	public static void logEventWithParams(String name, HashMap<String, String> map) {
		if (analyticsEnabled) {
			FlurryAgent.logEvent(name, map);
		}
	}

	public static void endSession(Activity activity) {
		if (analyticsEnabled) {
			FlurryAgent.onEndSession(activity);
		}
	}

	public static void endEvent(String name) {
		if (analyticsEnabled) {
			FlurryAgent.endTimedEvent(name);
		}
	}
	
}
