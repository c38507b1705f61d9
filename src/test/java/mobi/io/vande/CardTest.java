package mobi.io.vande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import mobi.io.vande.data.Comment;
import mobi.io.vande.data.Post;
import mobi.io.vande.data.feed.StoryViewBuilder;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.main.katana.DummyActivity;
import mobi.io.vande.main.katana.DummyActivity6;
import mobi.io.vande.main.katana.IntStringHolder;
import mobi.io.vande.main.katana.R;
import mobi.io.vande.net.Analytics;
import mobi.io.vande.net.DeviceUtils;
import mobi.io.vande.ui.AnimatedExpandableListView;
import mobi.io.vande.ui.FeedAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Acting on a post or a comment from the card StoryViewBuilder builds, in the feed and on the story screen. */
public class CardTest extends AppTestBase {
    /**
     * Null until openFeed first runs; openFeed uses this to launch the activity only once.
     */
    private DummyActivity feed;
    private AnimatedExpandableListView feedList;
    private FeedAdapter adapter;
    /**
     * Number of lastSent calls so far; JUnit makes a new instance for each test, so it starts at
     * zero every test.
     */
    private int requestsSeen;

    /** DeviceUtils and Analytics keep the device check in statics: every test starts unchecked. */
    @Before
    @After
    public void uncheckDevice() throws Exception {
        // Marks the device check as done with an allowed result and Analytics as not initialized,
        // both before and after each test, because these statics outlive a single test.
        setStatic(DeviceUtils.class, "deviceChecked", true);
        setStatic(DeviceUtils.class, "isAllowedDevice", true);
        setStatic(Analytics.class, "initialized", false);
    }

    @Test
    public void heartVotesForThePost() throws Exception {
        // Row 1 of the story screen is the post's own card; commentCard starts its search at row
        // 2.
        View card = storyRow(storyScreen("101"), 1);
        TextView count = (TextView) card.findViewById(R.id.fav_s);
        assertEquals("5", count.getText().toString());
        card.findViewById(R.id.upvote).performClick();
        assertEquals("6", count.getText().toString());
        Post stored = storedPost("101");
        // The stored Post is expected to hold the new count 6 in videoUrl and 1 in title.
        assertEquals("6 1", stored.videoUrl + " " + stored.title);
        // First add_upvote request of this test, with content_type post, id 101 and value 1.
        assertEquals("post 101 1", lastSent("add_upvote", "content_type", "id", "value"));
    }

    @Test
    public void voteStateRules() throws Exception {
        ListView story = storyScreen("101");
        Comment comment = comment("502");
        View card = commentCard(story, "502");
        TextView count = (TextView) card.findViewById(R.id.fav_s);
        View heart = card.findViewById(R.id.upvote);
        // none -> up
        heart.performClick();
        // Count text, vote state and count visibility are joined into one string, so one assertion
        // checks all three.
        assertEquals("1 1 " + View.VISIBLE, count.getText() + " " + comment.voteState + " " + count.getVisibility());
        assertEquals("1", storedComment("502").upCount);
        assertEquals("comment 502 1", lastSent("add_upvote", "content_type", "id", "value"));
        // up -> none: at zero the action row hides
        heart.performClick();
        assertEquals("0 0 " + View.INVISIBLE, count.getText() + " " + comment.voteState + " " + count.getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.upvote_dummy).getVisibility());
        assertEquals("0", storedComment("502").upCount);
        // Taking back an up vote is sent as value 2, not 0, while the store's upCount falls to 0.
        assertEquals("comment 502 2", lastSent("add_upvote", "content_type", "id", "value"));
        // down -> up, from a down vote as the backend reports one (upvoted_me "2")
        comment.voteState = "2";
        comment.downCount = "1";
        heart.performClick();
        assertEquals("1 1 " + View.VISIBLE, count.getText() + " " + comment.voteState + " " + count.getVisibility());
        Comment stored = storedComment("502");
        // Going from down to up raises upCount to 1 and drops downCount from 1 to 0 in the store.
        assertEquals("1 0", stored.upCount + " " + stored.downCount);
        // Third add_upvote of this test: lastSent now waits for the third recorded request and
        // reads it.
        assertEquals("comment 502 1", lastSent("add_upvote", "content_type", "id", "value"));
    }

    @Test
    public void followAndUnfollowTheAuthor() throws Exception {
        // Tapping the author's name on the post card is expected to open a profile pop-up that has
        // a follow button.
        storyRow(storyScreen("101"), 1).findViewById(R.id.name).performClick();
        TextView follow = (TextView) popup().getContentView().findViewById(R.id.follow_button);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        assertEquals("Following", follow.getText().toString());
        assertTrue(followsProfile1());
        // Follow sends profile_id 1 with value 1; unfollow below sends value 0, unlike the vote's
        // value 2.
        assertEquals("1 1", lastSent("follow_user", "profile_id", "value"));
        follow.performClick();
        assertEquals("Follow", follow.getText().toString());
        assertFalse(followsProfile1());
        assertEquals("1 0", lastSent("follow_user", "profile_id", "value"));
    }

    @Test
    public void profilePopupOpensAndATouchDismissesIt() throws Exception {
        ListView story = storyScreen("101");
        // The post card and comment 502's card, each paired by index with the author name its
        // pop-up must show.
        View[] cards = { storyRow(story, 1), commentCard(story, "502") };
        String[] authors = { "Asha Rao", "Dara Okafor" };
        for (int i = 0; i < cards.length; i++) {
            cards[i].findViewById(R.id.profilePic).performClick();
            PopupWindow popup = popup();
            assertEquals(authors[i], ((TextView) popup.getContentView().findViewById(R.id.profile_name)).getText().toString());
            // A down, move and up on the pop-up's background must close it before the next card is
            // tried.
            touch(popup.getContentView().findViewById(R.id.background));
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void youTubeLinkPlaysAndAnEmptyIdLaunchesNothing() throws Exception {
        View play = feedCard("103").findViewById(R.id.play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent played = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", played.getDataString());
        // a link that names no video
        adapter.getPostById("106").sharerId = "https://www.youtube.com/user/streetband";
        // getGroupView with a null convertView builds a new card from the changed Post at once,
        // without waiting for the list to redraw.
        adapter.getGroupView(adapter.indexOfPost("106"), false, null, feedList).findViewById(R.id.play).performClick();
        // No started activity is left, so this play tap launched nothing.
        assertNull(shadowOf(feed).getNextStartedActivity());
    }

    @Test
    public void shareAsTextToWhatsAppAndTwitter() throws Exception {
        View card = feedCard("102");
        // tap goes through the window's touch dispatch, not performClick, so the icon must be laid
        // out where the finger lands.
        tap(card.findViewById(R.id.shareNew));
        assertEquals(View.VISIBLE, card.findViewById(R.id.sharePanel).getVisibility());
        // Baseline count, so only the events logged by the taps below are compared.
        int events = FlurryAgent.getLoggedEvents().size();
        tap(card.findViewById(R.id.whatsapp));
        Intent whatsapp = chosen();
        assertEquals("com.whatsapp text/plain", whatsapp.getPackage() + " " + whatsapp.getType());
        assertEquals("Does anyone know a good place to fix a bicycle near the station? - shared via Vande",
                whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        tap(card.findViewById(R.id.twitter));
        assertEquals("com.twitter.android", chosen().getPackage());
        List<String> logged = FlurryAgent.getLoggedEvents();
        // Exactly two new events, in tap order, one per share target.
        assertEquals("[com.whatsapp share, com.twitter.android share]", logged.subList(events, logged.size()).toString());
    }

    @Test
    public void shareAsTheRenderedCardImage() throws Exception {
        View card = feedCard("108");
        card.findViewById(R.id.shareNew).performClick();
        feedList.scrollListBy(card.getBottom() - feedList.getHeight()); // the card is taller than the list: its foot scrolled into view
        int events = FlurryAgent.getLoggedEvents().size();
        tap(card.findViewById(R.id.facebook));
        Intent share = chosen();
        // After chosen took the chooser, no second activity was started.
        assertNull("one share for the one tap", shadowOf(feed).getNextStartedActivity());
        File image = new File(DeviceUtils.getZorryDir(), "p4.jpg");
        assertEquals("com.facebook.katana image/*", share.getPackage() + " " + share.getType());
        assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
        BufferedImage written = ImageIO.read(image);
        // The image written to the file has the card's width and height, so the whole card is
        // rendered, including the foot scrolled into view above.
        assertEquals(card.getWidth() + "x" + card.getHeight(), written.getWidth() + "x" + written.getHeight());
        // contains, not equals: other events may be logged alongside the share.
        assertTrue(FlurryAgent.getLoggedEvents().subList(events, FlurryAgent.getLoggedEvents().size()).contains("com.facebook.katana share"));
    }

    @Test
    public void reportReachesTheBackendWithThePostsOrTheCommentsId() throws Exception {
        // the report button answers on the devices DeviceUtils lists
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("352136063174961");
        feedCard("108").findViewById(R.id.report).performClick();
        waitFor("the post's report", () -> backend.reported().contains("108"));
        commentCard(storyScreen("101"), "502").findViewById(R.id.report).performClick();
        waitFor("the comment's report", () -> backend.reported().contains("502"));
    }

    @Test
    public void textOfANewOrAReadPostOpensItsStoryScreen() throws Exception {
        feedCard("101").findViewById(R.id.description).performClick();
        Intent opened = shadowOf(feed).getNextStartedActivity();
        // Class name and postId extra are joined, so one assertion checks the target screen and
        // the post it opens.
        assertEquals(DummyActivity6.class.getName() + " 101", opened.getComponent().getClassName() + " " + opened.getStringExtra("postId"));
        storyScreen("101"); // seeing the story marks the post read: the feed then shows it by its latest comment
        // Rebuilt after the story screen ran, so the card reflects the post now being read.
        View card = adapter.getGroupView(adapter.indexOfPost("101"), false, null, feedList);
        assertEquals("2", ((TextView) card.findViewById(R.id.comment_count)).getText().toString());
        card.findViewById(R.id.description).performClick();
        opened = shadowOf(feed).getNextStartedActivity();
        assertEquals(DummyActivity6.class.getName() + " 101", opened.getComponent().getClassName() + " " + opened.getStringExtra("postId"));
    }

    @Test
    public void storyScreenCardsShareTheirImage() throws Exception {
        ListView story = storyScreen("107");
        View[] cards = { storyRow(story, 1), commentCard(story, "505") };
        // One file is expected for both the post card and the comment card of post 107.
        File image = new File(DeviceUtils.getZorryDir(), "p3.jpg");
        for (View card : cards) {
            int[] icons = { R.id.facebook, R.id.whatsapp };
            String[] apps = { "com.facebook.katana", "com.whatsapp" };
            for (int i = 0; i < icons.length; i++) {
                card.findViewById(icons[i]).performClick();
                // The story screen's activity, not the feed, starts the chooser here.
                Intent share = chosen((Activity) story.getContext());
                assertEquals(apps[i] + " image/*", share.getPackage() + " " + share.getType());
                assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
            }
            // Checked after both icons of each card, so the shared file is not empty.
            assertTrue(image.length() > 0);
        }
    }

    @Test
    public void extractYouTubeIdCases() throws Exception {
        // A private static method reached through reflection; invoke with a null receiver calls
        // it.
        Method extract = StoryViewBuilder.class.getDeclaredMethod("extractYouTubeId", String.class);
        extract.setAccessible(true);
        // Cases: a watch link with a v parameter ends the id at the ampersand, an embed path at
        // the question mark, a videos path at the hash, an upper-case V path at the question mark;
        // a short youtu.be link and plain text both expect an empty string.
        String[][] cases = {
            { "https://www.youtube.com/watch?v=M7lc1UVf-VE&t=10", "M7lc1UVf-VE" },
            { "https://www.youtube.com/embed/aqz-KE-bpKQ?rel=0", "aqz-KE-bpKQ" },
            { "http://gdata.youtube.com/feeds/api/videos/abc123#top", "abc123" },
            { "https://www.youtube.com/V/xYz9?fs=1", "xYz9" },
            { "https://youtu.be/M7lc1UVf-VE", "" },
            { "no link here", "" },
        };
        // The link itself is the assertion message, so a failure names the case.
        for (String[] c : cases)
            assertEquals(c[0], c[1], extract.invoke(null, c[0]));
    }

    // ---- helpers ----

    /** Launches the feed once and waits until the backend's post is in it. */
    private void openFeed(String postId) throws Exception {
        if (feed == null) {
            feed = Robolectric.buildActivity(DummyActivity.class).setup().get();
            feedList = feedList(feed.findViewById(R.id.pager));
            // The activity has already been set up when this runs, so the adapter is fetched after
            // the activity created its state.
            adapter = FeedAdapter.getInstance(feed, null, null);
        }
        waitFor("post " + postId + " in the feed", () -> adapter.getPostById(postId) != null);
    }

    /** The post's card as the feed list shows it, scrolled into view. */
    private View feedCard(String postId) throws Exception {
        openFeed(postId);
        // Scrolls the card's group into view so the list lays out a view for it.
        feedList.setSelectedGroup(adapter.indexOfPost(postId));
        View[] card = new View[1];
        // The card's view id is the numeric post id; the one-cell array lets the lambda hand the
        // found view back out.
        waitFor("the card of " + postId, () -> (card[0] = feedList.findViewById(Integer.parseInt(postId))) != null);
        return card[0];
    }

    /** The story screen of the post, opened as the feed opens it. */
    private ListView storyScreen(String postId) throws Exception {
        openFeed(postId);
        // The post's comments must be in the adapter before the story screen opens, or it would
        // show no comment rows.
        waitFor("the comments of " + postId, () -> adapter.getCommentsFor(postId) != null);
        Intent intent = new Intent(app, DummyActivity6.class).putExtra("postId", postId);
        ListView list = (ListView) Robolectric.buildActivity(DummyActivity6.class, intent).setup().get().findViewById(R.id.pager);
        // More than one child means rows beyond the first are laid out.
        waitFor("the story screen", () -> list.getChildCount() > 1);
        return list;
    }

    /** The row at this position of the story screen, scrolled into view. */
    private static View storyRow(ListView list, int position) throws Exception {
        list.setSelection(position);
        waitFor("row " + position, () -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position);
        // A ListView has children only for visible rows, so the row's index is offset by the first
        // visible position: row 5 with row 3 first shown is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The story screen's card of this comment of post 101. */
    private static View commentCard(ListView list, String id) throws Exception {
        // Rows 0 and 1 and the last row are left out of the search; a comment card's view id is
        // its comment id.
        for (int i = 2; i < list.getCount() - 1; i++)
            if (id.equals(String.valueOf(storyRow(list, i).getId())))
                return storyRow(list, i);
        throw new AssertionError("no card of comment " + id);
    }

    private Comment comment(String id) {
        // Only looks among post 101's comments, and returns the adapter's own object, which the
        // card acts on.
        for (Comment c : adapter.getCommentsFor("101"))
            if (id.equals(c.id))
                return c;
        throw new AssertionError("no comment " + id);
    }

    private Post storedPost(String id) {
        // Scans every stored post for the one whose uniqueKey matches.
        for (Post p : LocalStore.getInstance(app).getPostsDescending())
            if (id.equals(p.uniqueKey))
                return p;
        throw new AssertionError("post " + id + " not stored");
    }

    private Comment storedComment(String id) {
        // The cursor is closed in finally, so it is released when a match returns early and when
        // the search fails.
        Cursor c = LocalStore.getInstance(app).getComments();
        try {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                if (id.equals(LocalStore.cursorToComment(c).id))
                    return LocalStore.cursorToComment(c);
        } finally {
            c.close();
        }
        throw new AssertionError("comment " + id + " not stored");
    }

    private boolean followsProfile1() {
        for (IntStringHolder f : LocalStore.getInstance(app).getFollows())
            if (f.number == 1)
                return true;
        return false;
    }

    /** These values of the next request of the type that reaches the backend. */
    private String lastSent(String type, String... keys) throws Exception {
        // Call number n waits until at least n requests of the type are recorded and reads the
        // n-th: the third call reads index 2.
        int want = ++requestsSeen;
        waitFor(type + " at the backend", () -> backend.requests(type).size() >= want);
        Map<String, Object> q = backend.requests(type).get(want - 1);
        StringBuilder values = new StringBuilder();
        for (String key : keys)
            values.append(values.length() > 0 ? " " : "").append(q.get(key));
        return values.toString();
    }

    private PopupWindow popup() {
        // The most recent pop-up the app showed; it must also still be showing.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue("a pop-up", popup != null && popup.isShowing());
        return popup;
    }

    /** A finger's tap on the middle of the view, as the window gets it; the icon keeps its placeholder's width. */
    private static void tap(View view) {
        // Fails early if the icon is narrower than its image, which would mean it was not laid out
        // at full size.
        assertTrue(view.getWidth() >= ((ImageView) view).getDrawable().getIntrinsicWidth());
        int[] at = new int[2];
        // Window coordinates of the view's corner; adding half its size gives the centre point the
        // root view hit-tests.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and then up 50 ms later at the same point, sent to the root view so normal touch
        // routing picks the view under the finger.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click work that the up event posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's down, move and up on the view. */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the view itself, since the events go straight to it; the
        // move shifts one pixel before the up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 6, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 6, 5, 0));
    }

    /** The Intent inside the chooser the feed started last. */
    private Intent chosen() {
        return chosen(feed);
    }

    private static Intent chosen(Activity activity) {
        // The next started activity must be a chooser; the share Intent is the one it wraps in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
