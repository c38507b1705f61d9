/*
 * Drives the feed screen end to end in Robolectric: DummyActivity's pager holds a ListicleFragment
 * whose FeedAdapter fills an AnimatedExpandableListView, and the tests check what reaches the
 * rows, the app's SQLite tables and the backend's recorded requests. The first test covers the
 * first load, the stored user counters, a tap-to-refresh through the list header, and a second
 * screen built after the first is destroyed. The second covers drag scrolling, paging for older
 * posts, the foreground flag, opening at a post id, and the fragment inside a plain host activity.
 * Every step that waits on a socket answer is gated by waitFor on a visible condition. Helpers
 * build touch events, find posts by text and read the database through LocalStore's private db
 * field, which is fetched once by reflection.
 */
package mobi.io.vande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import mobi.io.vande.data.ParcelData;
import mobi.io.vande.data.feed.ListicleFragment;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.main.katana.DummyActivity;
import mobi.io.vande.main.katana.MyApplication;
import mobi.io.vande.main.katana.R;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.ui.AnimatedExpandableListView;
import mobi.io.vande.ui.FeedAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The feed tab (ListicleFragment, FeedAdapter in AnimatedExpandableListView) against the backend stand-in. */
public class FeedTest extends AppTestBase {

    @Test
    public void feedShowsPostsStoresUserInfoAndRefreshes() throws Exception {
        LocalStore.getInstance(app).setUserId("1"); // a user registered on an earlier run
        // The returned map carries the post's id, which is later compared with the refresh
        // request's "after" value, so this must be the newest post before the refresh.
        Map<String, Object> kept = backend.addPost("1", "Kept from yesterday", "");
        ActivityController<DummyActivity> controller = Robolectric.buildActivity(DummyActivity.class).setup();
        DummyActivity activity = controller.get();
        AnimatedExpandableListView list = feedList(activity.findViewById(R.id.pager));
        waitFor("seeded post 101 in the feed", () -> indexOf(list, "Monsoon is here.") >= 0);
        View row = row(list, indexOf(list, "Monsoon is here."));
        assertEquals("5", text(row, R.id.fav_s)); // its upvotes
        assertEquals("Asha Rao", text(row, R.id.name));
        // The description joins the locality and the post text with " . ", so a post from Pune
        // reads "Pune . Monsoon is here.".
        assertTrue(text(row, R.id.description).startsWith("Pune . Monsoon is here."));

        // the user's info was asked for; the "user" counters and the "activity" history are stored
        waitFor("the counters", () -> "3".equals(session("postn")));
        assertEquals("1", backend.requests("get_userinfo").get(0).get("uid"));
        assertEquals("7", session("upvotep"));
        assertEquals("Posted: Kept from yesterday", query("select title from activity"));

        // a post made elsewhere arrives on top after a tap on the list's refresh header
        backend.addPost("2", "Fresh from the market", "");
        // Position 0 of the list's own adapter is the refresh header, not a post; this call builds
        // that header view so its label can be read.
        View header = list.getAdapter().getView(0, null, list);
        header.performClick();
        // The label turns to "refreshing" on the click itself, before any answer comes back.
        assertEquals(app.getString(R.string.pull_to_refresh_refreshing_label), text(header, R.id.pull_to_refresh_text));
        waitFor("the new post on top after the refresh", () -> indexOf(list, "Fresh from the market") == 0);
        assertTrue(text(row(list, 0), R.id.description).contains("Fresh from the market"));
        // Request 0 is the first load, so request 1 is the refresh; its "after" must be the id of
        // the newest post shown before it.
        assertEquals(kept.get("id"), backend.requests("new_post").get(1).get("after")); // newer than the newest shown
        assertEquals(app.getString(R.string.pull_to_refresh_tap_label), text(header, R.id.pull_to_refresh_text));
        // The refreshed post is stored with isall set, so it is listed in the All scope.
        assertEquals("1", query("select isall from posts where title = 'Fresh from the market'"));

        // the main screen made anew after the old one is destroyed: its own header refreshes and is done
        controller.pause().stop().destroy();
        AnimatedExpandableListView again = feedList(Robolectric.buildActivity(DummyActivity.class).setup().get().findViewById(R.id.pager));
        backend.addPost("2", "Later at the market", "");
        View newHeader = again.getAdapter().getView(0, null, again);
        newHeader.performClick();
        waitFor("the later post on top of the new screen", () -> indexOf(again, "Later at the market") == 0);
        assertEquals(app.getString(R.string.pull_to_refresh_tap_label), text(newHeader, R.id.pull_to_refresh_text));
        // SocketManager.listeners maps an event name to its list of listeners; more than one entry
        // under "post" would mean the destroyed screen's adapter is still registered.
        Field listeners = SocketManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertEquals("only the new screen's adapter listens", 1, ((Map<?, List<?>>) listeners.get(SocketManager.getInstance())).get("post").size());
    }

    @Test
    public void scrollingTogglesMenuAndLoadsMoreAndPostIdOpensThePost() throws Exception {
        ActivityController<DummyActivity> controller = Robolectric.buildActivity(DummyActivity.class).setup();
        DummyActivity activity = controller.get();
        AnimatedExpandableListView list = feedList(activity.findViewById(R.id.pager));
        // The group count is the number of posts, with no header, so 8 means every seeded post has
        // arrived.
        waitFor("the seeded posts", () -> list.getExpandableListAdapter().getGroupCount() == 8);
        View menu = activity.findViewById(R.id.menu);
        touchMode(list);
        // A 150 px upward drag moves the feed forward, and the menu must hide.
        drag(list, -150);
        assertEquals(View.GONE, menu.getVisibility());
        // Up to eight more drags, stopping as soon as a second new_post request is recorded, so
        // the loop ends once the end of the list triggers paging.
        for (int i = 0; i < 8 && backend.requests("new_post").size() < 2; i++)
            drag(list, -200);
        waitFor("a request for more", () -> backend.requests("new_post").size() == 2);
        assertEquals("101", backend.requests("new_post").get(1).get("before")); // more, older than the oldest shown
        assertEquals(View.GONE, menu.getVisibility());
        // A downward drag of 100 px brings the menu back.
        drag(list, 100);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Pausing clears the app's foreground flag and resuming sets it again.
        controller.pause();
        assertFalse(MyApplication.isInForeground());
        controller.resume();
        assertTrue(MyApplication.isInForeground());

        // a "postId" extra opens the feed at that post
        Intent intent = new Intent(app, DummyActivity.class).putExtra("postId", "104");
        DummyActivity opened = Robolectric.buildActivity(DummyActivity.class, intent).setup().get();
        AnimatedExpandableListView openedList = feedList(opened.findViewById(R.id.pager));
        waitFor("a row on screen", () -> openedList.getChildCount() > 0);
        // List positions count the refresh header, so the post at feed index i sits at list
        // position i + 1; a post at index 3 must be first on screen at position 4.
        assertEquals(indexOf(openedList, "Sunset from the old fort wall.") + 1, openedList.getFirstVisiblePosition());
        assertTrue(text(openedList.getChildAt(0), R.id.description).contains("Sunset from the old fort wall."));

        // a feed page hosted by another activity scrolls forward too
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment goes straight into a plain FragmentActivity's content frame;
        // executePendingTransactions attaches it now, so findViewById can find its list.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ListicleFragment.newInstance(new ParcelData(0))).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        AnimatedExpandableListView hosted = feedList(host.findViewById(android.R.id.content));
        waitFor("rows in the hosted page", () -> hosted.getChildCount() > 1);
        touchMode(hosted);
        // At most five drags, stopping once position 3 is first on screen; the assertion then
        // requires exactly 3, not a position past it.
        for (int i = 0; i < 5 && hosted.getFirstVisiblePosition() < 3; i++)
            drag(hosted, -200);
        assertEquals(3, hosted.getFirstVisiblePosition());
    }

    /** Puts the window in touch mode, as a finger on the screen does. */
    private static void touchMode(View list) throws InterruptedException {
        // drag sends raw touch events, so the window is put in touch mode first, as a real touch
        // would do.
        list.getViewRootImpl().touchModeChanged(true);
        waitFor("touch mode", list::isInTouchMode);
    }

    /** A finger drag on the list by dy pixels (negative: content moves up, the feed goes forward), then lifted. */
    private static void drag(View list, int dy) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // An upward drag starts at 90% of the height and a downward one at 10%, so a drag of a few
        // hundred pixels stays inside the list.
        float x = list.getWidth() / 2f, y = dy < 0 ? list.getHeight() * 0.9f : list.getHeight() * 0.1f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves go in 10 px steps 16 ms apart; dy = -150 gives 15 moves that end at y - 150.
        for (int d = 0; Math.abs(d) < Math.abs(dy); ) {
            d += dy < 0 ? -10 : 10;
            t += 16;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + d, 0));
            waitFor("a frame", () -> true);
        }
        // The lift comes 500 ms after the last move at the same point, which keeps the release
        // from reading as a fast fling.
        t += 500;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
        waitFor("the list to settle", () -> true);
    }

    /** Index of the feed's post whose text holds the given text, or -1. */
    private static int indexOf(AnimatedExpandableListView list, String text) {
        // Feed indexes are group indexes with no header, and the first post whose htmlBody
        // contains the text wins.
        FeedAdapter feed = (FeedAdapter) list.getExpandableListAdapter();
        for (int i = 0; i < feed.getGroupCount(); i++)
            if (feed.getPostAt(i).htmlBody.contains(text))
                return i;
        return -1;
    }

    /** The row the list builds for post i. */
    private static View row(AnimatedExpandableListView list, int i) {
        // The view is built fresh with no convertView, so it shows the adapter's current data even
        // when that post is not on screen.
        return list.getExpandableListAdapter().getGroupView(i, false, null, list);
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    private String session(String name) {
        // Reads the value of one named variable from the key-value session table.
        return query("select sessionval from session where sessionvar = '" + name + "'");
    }

    /** The first value a query on the app's database gives, or null. */
    private String query(String sql) {
        // The db field is set accessible in the static block, so an IllegalAccessException here
        // counts as a test failure; the cursor is closed by try-with-resources.
        try (Cursor c = ((SQLiteDatabase) db.get(LocalStore.getInstance(app))).rawQuery(sql, null)) {
            // The first column of the first row, or null when the query finds no rows.
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Resolved once when the class loads; if LocalStore has no field named db, class loading fails
     * with ExceptionInInitializerError and every test in the class fails with it.
     */
    private static final Field db;
    static {
        try {
            db = LocalStore.class.getDeclaredField("db");
            db.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
