/*
 * A started service that schedules SyncTask on a Timer and downloads images into the cache
 * directory. onCreate sets up a Volley request queue, reads the feed URL and screen size, and
 * starts the schedule. loadImage skips any URL whose cache file already exists.
 */
package mobi.io.vande.net;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.Timer;

import mobi.io.vande.database.LocalStore;

public class TimeService extends Service {

	private Handler handler = new Handler();
	private Timer timer = null;
	private String cachedValue = null;
	private RequestQueue requestQueue;
	LocalStore database;
	
	int screenWidth;
	int screenHeight;

	public TimeService() {
		this("Timely update");
	}
	
	public TimeService(String name){
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		requestQueue  = Volley.newRequestQueue(this);
		timer = new Timer();
		database = LocalStore.getInstance(getApplicationContext());
		cachedValue = database.getFeedUrl();
		screenWidth = DeviceUtils.getScreenWidth(getApplicationContext());
		screenHeight = DeviceUtils.getScreenHeight(getApplicationContext());
		// The first run starts at once, then one every 1800000 ms (30 minutes).
		timer.scheduleAtFixedRate(new SyncTask(this), 0, 30 * 60 * 1000L);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		timer = null;
	}

	public final void loadImage(String url, int width) {
		try {
			File d = DeviceUtils.getCacheDirectory(this);
			if (!d.exists()) {
				d.mkdirs();
			}
			int x = (int) (url.length() / 2);
			// This is the same naming as DeviceUtils.cacheFileName, which lets DeleteRead match
			// these files against posts.
			String cachedFileName = String.valueOf(url.substring(0, x).hashCode()) + String.valueOf(url.substring(x).hashCode());
			File f = new File(d, cachedFileName + ".jpg");
			if (!f.exists()) {
				ErrorCallback ec = new ErrorCallback(this);
				ImageRequest imageRequest = new ImageRequest(url, 
						new BitmapSaveListener(this, width, f),
						0, 0, null,
						ec);
				requestQueue.add(imageRequest);
			}
		} catch (Exception ex) {

		}
	}
	

}
