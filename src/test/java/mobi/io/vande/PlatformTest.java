/*
 * Tests how the app uses platform services under Robolectric: location fixes reaching LocalStore
 * and the feed request parameters, Flurry sessions and events and the app tracker following screen
 * start and stop, logging on a device the app excludes, bitmap cache trimming on memory callbacks,
 * and TypefaceHelper's fetched fonts. Flurry counts carry over between tests, so each test
 * compares against counts taken at its start. Statics that live for the whole process, such as the
 * device check flags and the typeface caches, are reset through setStatic so each test starts from
 * a known state.
 */
package mobi.io.vande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mobi.io.vande.data.Post;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.main.katana.DummyActivity;
import mobi.io.vande.main.katana.MyApplication;
import mobi.io.vande.main.katana.TrackerType;
import mobi.io.vande.net.Analytics;
import mobi.io.vande.net.DeviceUtils;
import mobi.io.vande.utils.BitmapMemoryCache;
import mobi.io.vande.utils.RequestParamsBuilder;
import mobi.io.vande.utils.ResponseParser;
import mobi.io.vande.utils.TypefaceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyTypeface;

public class PlatformTest extends AppTestBase {

    /** Robolectric's Geocoder answers only on an instance it was handed results for; the app makes its own, so this one names Pune. */
    @Implements(Geocoder.class)
    public static class PuneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Pune");
            return Collections.singletonList(address);
        }
    }

    /** The platform reports a location, past the request's 5 s interval (and once a connection posted to the main looper is made). */
    private void fix(double latitude, double longitude) {
        // Moving the main looper's clock six seconds ahead passes the 5 s request interval and
        // runs any connection work posted to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current wall clock and elapsed realtime, so it reads as a
        // fresh location.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered for GPS; idle then runs
        // whatever they post to the main looper.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = PuneGeocoder.class)
    public void oneFixReachesLocalStoreAndRequestsAndTheNextStartTakesAnother() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true); // both on, as on a phone
        ActivityController<DummyActivity> controller = Robolectric.buildActivity(DummyActivity.class).setup();
        LocalStore store = LocalStore.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("high accuracy asks the GPS", shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        fix(18.52, 73.86);
        // Coordinates are stored as strings, so 18.52 reads back as "18.52", and the locality
        // comes from PuneGeocoder.
        assertEquals("18.52", store.getLatitude());
        assertEquals("73.86", store.getLongitude());
        assertEquals("Pune", store.getLocality());
        // A "local" feed request takes its latitude, longitude and locality from what was stored.
        JSONObject request = RequestParamsBuilder.buildFeedParams(app, "local", null, null, "20");
        assertEquals("18.52", request.getString("latitude"));
        assertEquals("73.86", request.getString("longitude"));
        assertEquals("Pune", request.getString("locality"));
        fix(19.07, 72.88);
        assertEquals("updates stop after one fix", "18.52", store.getLatitude());
        // A full pause, stop, restart and resume cycle asks for one more fix, so the third fix
        // below is stored.
        controller.pause().stop().restart().resume();
        fix(12.97, 77.59);
        assertEquals("12.97", store.getLatitude());
    }

    private static Post post(Context context, String id) throws Exception {
        JSONObject item = new JSONObject().put("id", id).put("title", "Shared post " + id);
        return ResponseParser.parseGroups(new JSONObject().put("data", new JSONArray().put(item)), context, false, 0).get(0);
    }

    @Test
    public void screenStartAndStopOpenAndCloseASessionAndAShareLogsItsEvent() throws Exception {
        // Baselines for the counts, since Flurry state carries over from earlier tests.
        int sessions = FlurryAgent.getOpenSessions(), events = FlurryAgent.getLoggedEvents().size();
        ActivityController<DummyActivity> controller = Robolectric.buildActivity(DummyActivity.class).setup();
        assertEquals(sessions + 1, FlurryAgent.getOpenSessions());
        // Only the events logged since the baseline are searched; starting the screen logs its
        // class name.
        assertTrue(FlurryAgent.getLoggedEvents().subList(events, FlurryAgent.getLoggedEvents().size()).contains(DummyActivity.class.getName()));
        List<Map<String, String>> hits = ((MyApplication) app).getTracker(TrackerType.APP_TRACKER).getSentHits();
        // The last hit sent by the app tracker carries the activity's class name under "&cd".
        assertEquals(DummyActivity.class.getName(), hits.get(hits.size() - 1).get("&cd"));
        // A share logs the target package name followed by " share" as its event.
        controller.get().sharePostText("com.whatsapp", post(app, "77"));
        List<String> logged = FlurryAgent.getLoggedEvents();
        assertEquals("com.whatsapp share", logged.get(logged.size() - 1));
        controller.pause().stop();
        // Stopping the screen closes the session it opened.
        assertEquals(sessions, FlurryAgent.getOpenSessions());
    }

    @Test
    public void nothingIsLoggedOnAnExcludedDevice() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("863336020359570");
        setStatic(DeviceUtils.class, "deviceChecked", true);
        setStatic(Analytics.class, "initialized", false);
        try {
            // With this device id set, neither the screen start nor the share may open a session
            // or log an event.
            int sessions = FlurryAgent.getOpenSessions(), events = FlurryAgent.getLoggedEvents().size();
            ActivityController<DummyActivity> controller = Robolectric.buildActivity(DummyActivity.class).setup();
            controller.get().sharePostText("com.whatsapp", post(app, "78"));
            controller.pause().stop();
            assertEquals(sessions, FlurryAgent.getOpenSessions());
            assertEquals(events, FlurryAgent.getLoggedEvents().size());
            assertFalse(DeviceUtils.checkDeviceAllowed(app));
        } finally {
            // the device check is made once per process: put it back for the tests that follow
            setStatic(DeviceUtils.class, "deviceChecked", true);
            setStatic(DeviceUtils.class, "isAllowedDevice", true);
            setStatic(Analytics.class, "initialized", false);
            setStatic(Analytics.class, "analyticsEnabled", true);
        }
    }

    @Test
    public void trimMemoryEmptiesTheCacheAtModerateAndHalvesItAtBackground() throws Exception {
        ActivityController<DummyActivity> controller = Robolectric.buildActivity(DummyActivity.class).setup();
        BitmapMemoryCache cache = BitmapMemoryCache.getInstance(app);
        cache.evictAll();
        // Four 50 by 50 ARGB_8888 bitmaps, put b0 first and b3 last.
        for (int i = 0; i < 4; i++)
            cache.put("b" + i, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        int full = cache.size();
        // UI_HIDDEN leaves the cache as it is.
        controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(full, cache.size());
        // BACKGROUND halves the size: with all four bitmaps in, the size drops to half of full.
        controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertEquals(full / 2, cache.size());
        // The two put first go, so b3 stays and b0 is gone.
        assertTrue("the newest stay", cache.get("b3") != null && cache.get("b0") == null);
        // MODERATE empties the cache completely.
        controller.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        assertEquals(0, cache.size());
    }

    private static String family(TextView view) {
        // Reads, through Robolectric's typeface shadow, the family name the view's typeface was
        // created with.
        return ((ShadowLegacyTypeface) org.robolectric.shadow.api.Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    @Test
    public void typefaceHelperFetchesBothFontsAndUsesThemOnceCached() throws Exception {
        // Both weak caches are cleared so the helper has to build its typefaces again.
        setStatic(TypefaceHelper.class, "sansCache", new WeakReference<Typeface>(null));
        setStatic(TypefaceHelper.class, "sansLightCache", new WeakReference<Typeface>(null));
        TextView regular = new TextView(app), light = new TextView(app);
        TypefaceHelper.applySansSerif(app, regular);
        TypefaceHelper.applySansLight(app, light);
        // Until the font files are fetched, the system sans-serif families are used.
        assertEquals("sans-serif", family(regular));
        assertEquals("sans-serif-light", family(light));
        File dir = DeviceUtils.getCacheDirectory(app);
        File regularFile = new File(dir, "externalregular.ttf"), lightFile = new File(dir, "externallight.ttf");
        // Each fetched file is expected to have the same length as this font file on the machine
        // running the test.
        long size = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").length();
        waitFor("both fonts fetched", () -> regularFile.length() == size && lightFile.length() == size);
        // The files must be fully written and closed before the next step loads them as fonts.
        waitFor("both files closed once written", () -> !open(regularFile) && !open(lightFile));

        // With the caches cleared again and both files present, the typefaces come from the files,
        // so their names become the family names.
        setStatic(TypefaceHelper.class, "sansCache", new WeakReference<Typeface>(null));
        setStatic(TypefaceHelper.class, "sansLightCache", new WeakReference<Typeface>(null));
        TypefaceHelper.applySansSerif(app, regular);
        TypefaceHelper.applySansLight(app, light);
        assertEquals(regularFile.getName(), family(regular));
        assertEquals(lightFile.getName(), family(light));
    }

    /** Whether this process holds a file descriptor on the file. */
    private static boolean open(File file) {
        // Each entry in /proc/self/fd is a link to a file this process has open; reading its
        // target shows whether the given file is one of them.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(file.getAbsolutePath()))
                    return true;
            } catch (IOException e) {
                // closed while listed
            }
        }
        return false;
    }
}
