/*
 * Static device and UI helpers: picking one of twelve circle drawables, a device allow check done
 * once per process, cache file naming, cached screen size, profile name and version lookups, and
 * recursive file deletion. Several results are computed once and kept in static fields, so later
 * calls return the stored value without asking the system again.
 */
package mobi.io.vande.net;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

import mobi.io.vande.data.feed.StoryUtils;
import mobi.io.vande.main.katana.R;

public final class DeviceUtils {

	/**
	 * Twelve drawable IDs; the indexes computed below always fall in 0..11.
	 */
	public static int[] circleColors = new int[]{
		R.drawable.circle_color1, R.drawable.circle_color2, R.drawable.circle_color3,
		R.drawable.circle_color4, R.drawable.circle_color5, R.drawable.circle_color6,
		R.drawable.circle_color7, R.drawable.circle_color8, R.drawable.circle_color9,
		R.drawable.circle_color10, R.drawable.circle_color11, R.drawable.circle_color12,
	};
	private static int screenWidthPx;
	private static int screenHeightPx;
	public static boolean enabled = false;
	
	private static final String[] deviceIds = new String[]{
		"352136063174961",
		"863336020359570",
		"863336020359588",
		"356096058808849",
		"355798053536710",
		"356631055152690",
		"359284054624884",
		"359284054629883"
	};
	
	/**
	 * True here means the check is still pending, not that it has passed; checkDeviceAllowed
	 * clears it after the first lookup.
	 */
	private static boolean deviceChecked = true;
	private static boolean isAllowedDevice = true;
	
	public static int[] circleColorsAlt = new int[]{
		R.drawable.circle_color1, R.drawable.circle_color2, R.drawable.circle_color3,
		R.drawable.circle_color4, R.drawable.circle_color5, R.drawable.circle_color6,
		R.drawable.circle_color7, R.drawable.circle_color8, R.drawable.circle_color9,
		R.drawable.circle_color10, R.drawable.circle_color11, R.drawable.circle_color12,
	};
	
	public static int randomCircleColor() {
		// Math.random() gives a value in [0, 1), so scaling by 12 and truncating yields 0..11.
		int index = Math.abs((int) (Math.random() * circleColors.length));
		return circleColors[index];
	}
	
	public static int circleColorFor(int id) {
		// Math.abs keeps negative ids in range: -13 % 12 is -1, which gives index 1, the same
		// index as 25.
		int offset = Math.abs(id % circleColors.length);
		return circleColors[offset];
	}
	
	public static int circleColorForName(String name) {
		// The name is turned into a number first, so equal names always get the same drawable.
		int id = StoryUtils.parseIntOrZero(name);
		return circleColorFor(id);
	}
	
	public static int randomCircleColorAlt() {
		int index = Math.abs((int) (Math.random() * circleColorsAlt.length));
		return circleColorsAlt[index % circleColorsAlt.length];
	}
	
	public static boolean checkDeviceAllowed(Context ctx) {
		// The first call compares the telephony device ID with each entry of deviceIds. A match,
		// and only a match, marks the device as not allowed, and a null ID matches nothing. The
		// answer is cached, so later calls skip the system lookup.
		if (deviceChecked) {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String myId = tm.getDeviceId();
			for (int i = 0; i < deviceIds.length; i++) {
				if (deviceIds[i].equals(myId)) {
					isAllowedDevice = false;
					break;
				}
			}
			deviceChecked = false;
			return isAllowedDevice;
		}
		else {
			return isAllowedDevice;
		}
	}
	
	/**
	 * Returns the application's cache directory, or null when there is no application context or
	 * the lookup throws, so callers must handle null.
	 */
	public static File getCacheDirectory(Context ctx) {
		try {
			Context appx = ctx.getApplicationContext();
			if (appx != null) {
				return appx.getCacheDir();
			}
		}
		catch(Exception ex) {
			
		}
		return null;
	}
	
	/**
	 * Names a cache file by hashing each half of the string on its own and joining the two hash
	 * codes. For example, "abcd" splits into "ab" (3105) and "cd" (3169), giving "31053169.jpg".
	 * Hash codes can be negative, so a name may contain '-'. With an odd length, the extra
	 * character goes to the second half.
	 */
	public static String cacheFileName(String url) {
		int x = (int) (url.length() / 2);
		String cachedFileName = String.valueOf(url.substring(0, x).hashCode()) + String.valueOf(url.substring(x).hashCode());
		return cachedFileName + ".jpg";
	}
	
	public static String imageFileName(String url) {
		int x = (int) (url.length() / 2);
		String cachedFileName = String.valueOf(url.substring(0, x).hashCode()) + String.valueOf(url.substring(x).hashCode());
		return cachedFileName + ".jpg";
	}
	
	public static int getScreenWidth(Context ctx) {
		// Zero serves as the not-yet-loaded mark; one load fills both width and height.
		if (screenWidthPx == 0) {
			loadScreenSize(ctx);
		}
		return screenWidthPx;
	}
	
	public static int getScreenHeight(Context ctx) {
		if (screenHeightPx == 0) {
			loadScreenSize(ctx);
		}
		return screenHeightPx;
	}
	
	private static void loadScreenSize(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		try {
			display.getSize(size);
			screenWidthPx = size.x;
			screenHeightPx = size.y;
		}
		catch(NoSuchMethodError err) {
			screenWidthPx = display.getWidth();
			screenHeightPx = display.getHeight();
		}
	}
	
	/**
	 * Reads the owner's profile display name from the contacts provider. It returns "" when there
	 * is no profile row, no permission or any other failure, and the cursor is closed in every
	 * case.
	 */
	public static String getProfileName(Activity activity) {
		String name = "";
		Cursor c = null;
		try {
			ContentResolver cm = activity.getApplication().getContentResolver();
			c = cm.query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
			c.moveToFirst();
			name = c.getString(c.getColumnIndex("display_name"));
		}
		catch(Exception ex) {
			
		}
		catch(Error err) {
			
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		return name;
	}
    
	/**
	 * Gives 0 when the package cannot be found, unlike RegService.getAppVersion, which throws.
	 */
	public static int getVersionCode(Context ctx) {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
	
	/**
	 * Only builds the path of a "Zorry" folder on external storage; it does not create the folder.
	 */
	public static File getZorryDir() {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Zorry");
		return dir;
	}
	
	public static int colorForString(String s) {
		int id = StoryUtils.parseIntOrZero(s);
		int offset = Math.abs(id % circleColorsAlt.length);
		return circleColorsAlt[offset];
	}
	
	public static String getDeviceId(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * Deletes children first because a directory must be empty before File.delete can remove it;
	 * null input is ignored.
	 */
	public static void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory != null) {
		    if (fileOrDirectory.isDirectory()) {
		        for (File child : fileOrDirectory.listFiles()) {
		            deleteRecursively(child);
		        }
		        fileOrDirectory.delete();
		    }
		    else {
		    	fileOrDirectory.delete();
		    }
		}
	}
	
}
