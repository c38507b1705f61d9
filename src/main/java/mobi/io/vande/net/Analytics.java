package mobi.io.vande.net;

import android.app.Activity;

import com.flurry.android.a_2;

import java.util.HashMap;

import mobi.io.vande.main.katana.MyApplication;
import mobi.io.vande.main.katana.TrackerType;

public final class Analytics {
	
	private static boolean analyticsEnabled = true;
	private static boolean initialized = false;

	public static void startSession(Activity activity) {
		if (!initialized) {
			analyticsEnabled = DeviceUtils.checkDeviceAllowed(activity);
			initialized = true;
		}
		if (analyticsEnabled) {
			a_2.a(activity, "YOUR_FLURRY_API_KEY");
	        com.google.android.gms.analytics.k t = ((MyApplication) activity.getApplication()).getTracker(TrackerType.APP_TRACKER);
	        t.a(activity.getClass().getName());
	        t.a(new com.google.android.gms.analytics.f().a());
		}
	}

	public static void logEvent(String name) {
		if (analyticsEnabled) {
			a_2.a(name);
		}
	}

	public static void logEventWithParams(String name, HashMap<String, String> map) {
		if (analyticsEnabled) {
			a_2.a(name, map);
		}
	}

	public static void endSession(Activity activity) {
		if (analyticsEnabled) {
			a_2.a(activity);
		}
	}

	public static void endEvent(String name) {
		if (analyticsEnabled) {
			a_2.b(name);
		}
	}
	
}
