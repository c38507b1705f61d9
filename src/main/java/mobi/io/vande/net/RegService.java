/*
 * Gets and keeps a Google Cloud Messaging registration for the current app version. onCreate reads
 * the saved ID from this class's SharedPreferences. If there is none, or it was saved under
 * another app version, it starts RegistrationTask. Otherwise it sends the ID to the backend,
 * unless LocalStore already records a successful post. storeRegistrationId saves the ID with the
 * current version and announces the device over SocketManager.
 */
package mobi.io.vande.net;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import mobi.io.vande.database.LocalStore;
import mobi.io.vande.utils.RequestParamsBuilder;

public class RegService extends Service {

    Context context;
    String regId;
    GoogleCloudMessaging gcm;
    String senderId = "YOUR_GCM_SENDER_ID";
    AtomicInteger msgId = new AtomicInteger();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
        gcm = GoogleCloudMessaging.getInstance(this);

        String registrationId = "";
        {
        	Context ctx = context;
        	final SharedPreferences prefs = getPrefs();
            String registrationIdString = prefs.getString("registration_id", "");
            if (registrationIdString.isEmpty()) {
                Log.i("GCM Demo", "Registration not found.");
                registrationId = "";
            }
            else {
	            // A stored registration ID is discarded when the app version changed.
	            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
	            int currentVersion = RegService.getAppVersion(ctx);
	            if (registeredVersion != currentVersion) {
	                Log.i("GCM Demo", "App version changed.");
	                registrationId = "";
	            }
	            else {
	            	registrationId = registrationIdString;
	            }
            }
        }

        regId = registrationId;
        if (regId.isEmpty()) {
            new RegistrationTask(this).execute(null, null, null);
        }
        else {
        	LocalStore database = LocalStore.getInstance(getApplicationContext());
        	String posted = database.getRegSuccess();
        	if (posted == null || "".equals(posted)) {
        		sendRegistrationToBackend();
        	}
        }
	}

	/**
	 * Returns the versionCode from the package manager; failing to find this app's own package
	 * becomes an unchecked exception.
	 */
	static int getAppVersion(Context context) {
    	try {
        	PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        	return packageInfo.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
        	throw new RuntimeException("Could not get package name: " + e);
    	}
	}

	/**
	 * The preferences file is named after the runtime class's simple name, so onCreate and
	 * storeRegistrationId read and write the same file.
	 */
	final SharedPreferences getPrefs() {
    	return getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
	}

	static void storeRegistrationId(RegService service, Context context, String regId) {
		final SharedPreferences prefs = service.getPrefs();
		int appVersion = getAppVersion(context);
		Log.i("GCM Demo", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		// commit writes synchronously, so the ID and version are on disk before the socket emit
		// below.
		editor.commit();
		SocketManager reporter = SocketManager.getInstance();
		JSONObject userInfo = RequestParamsBuilder.buildDeviceParams(context);
		reporter.emit(SocketEvent.NEW_USER, userInfo);
	}

	final void sendRegistrationToBackend() {

		LocalStore db = LocalStore.getInstance(getApplicationContext());
		String phoneNo = db.getPhoneNo();

        // The ID is stored in LocalStore before the worker thread starts
        // RegistrationResultRunnable away from the calling thread.
        db.setGcmRegId(regId);
        Thread t = new Thread(new RegistrationResultRunnable(this, phoneNo, db));
        t.start();
	}

}
