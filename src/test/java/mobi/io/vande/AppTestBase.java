package mobi.io.vande;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import mobi.io.vande.database.LocalStore;
import mobi.io.vande.net.LocationTracker;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.ui.AnimatedExpandableListView;
import mobi.io.vande.ui.FeedAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test against a fresh app state and the backend stand-in (started once, reset per test). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendStandIn backend;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        // Nulling each singleton's static instance makes its next getInstance build a new object,
        // so no state from an earlier test leaks in.
        for (Class<?> c : new Class<?>[] {LocalStore.class, SocketManager.class, FeedAdapter.class, LocationTracker.class})
            setStatic(c, "instance", null);
        backend = BackendStandIn.ensureStarted();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so code that checks phone state, fine location or contacts finds the
        // permission already present.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS);
    }

    /**
     * Works on private static fields: the null receiver in set addresses the static field, and a
     * wrong name throws NoSuchFieldException.
     */
    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (work from other threads arrives meanwhile). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A 15-second deadline: checked after each poll, so a condition that never holds fails the
        // test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs posted main-thread work first, so replies that other threads posted to the
            // looper are handled before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** The feed list of the first page (R.id.pager inside the page). */
    protected static AnimatedExpandableListView feedList(View v) {
        if (v instanceof AnimatedExpandableListView)
            return (AnimatedExpandableListView) v;
        // Depth-first search in child order; returns the first match, or null if the tree holds no
        // such list.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AnimatedExpandableListView found = feedList(((ViewGroup) v).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
