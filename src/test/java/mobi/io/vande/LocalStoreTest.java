/*
 * Checks the data layer under the feed: JSON answers shaped as target, action_type and a data
 * array go through ResponseParser into LocalStore, and each of 24 keys must reach a known field of
 * Post or Comment and survive a write to and a read from the database. KEYS and VALUES are
 * parallel arrays; item builds a server item from them, and the values helpers read the fields
 * back in the same order, so assertArrayEquals points to a misplaced key by its index. The other
 * tests check which feed scopes list a post, and how vote answers arriving through SocketManager
 * reach the stored counts.
 */
package mobi.io.vande;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import mobi.io.vande.data.Comment;
import mobi.io.vande.data.Post;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.net.JsonResponseListener;
import mobi.io.vande.net.SocketEvent;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.net.TimeService;
import mobi.io.vande.utils.RequestParamsBuilder;
import mobi.io.vande.utils.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The data rules the feed rests on: ResponseParser into LocalStore and back, scope flags, vote answers. */
public class LocalStoreTest extends AppTestBase {

    /** Keys of a server item, and a distinct value for each. */
    private static final String[] KEYS = { "id", "title", "image", "secondary_url", "delta", "video_url", "upvote",
            "downvote", "upvoted_me", "profile_id", "name", "profile_image", "headline", "follows", "views", "latitude",
            "longitude", "locality", "sharer_name", "created_at", "layout", "follow_id", "user_id", "user_name" };
    /**
     * Each value must be distinct, and there must be one per key, so a value found in the wrong
     * field shows which key it came from.
     */
    private static final String[] VALUES = { "701", "<b>Rain</b> at last", "http://www.backend.example/images/p9.jpg",
            "http://sec.example/9", "1.333", "https://www.youtube.com/watch?v=abc", "12", "3", "2", "42", "Ravi Iyer",
            "http://www.backend.example/images/a9.png", "6", "9", "31", "18.52", "73.86", "Pune", "Mira", "1700000000",
            "52", "42", "77", "Tara" };

    @Test
    public void postAndCommentFromAServerResponseKeepEachValueInPlace() throws Exception {
        LocalStore store = LocalStore.getInstance(app);
        // score is not one of the KEYS; the parser turns it into the number in level, so "15"
        // gives 15.
        JSONObject post = item(VALUES).put("score", "15");
        // The last argument is the feed scope the answer was for (0 here, All); with true the
        // posts are also stored, which is why the cursor read below finds this post.
        List<Post> parsed = ResponseParser.parseGroups(answer("add_posts", post), app, true, 0);
        assertArrayEquals(VALUES, values(parsed.get(0)));
        assertEquals(15, parsed.get(0).level);
        Cursor c = store.getPostsByFilter(0);
        c.moveToFirst();
        Post stored = LocalStore.cursorToPost(c);
        c.close();
        assertArrayEquals(VALUES, values(stored));
        assertEquals(15, stored.level);

        // post_id and beep_id are extra keys for comments only, and id changes to 801, so the
        // expected array differs from VALUES only at index 0.
        JSONObject comment = item(VALUES).put("id", "801").put("post_id", "701").put("beep_id", "5");
        String[] expected = VALUES.clone();
        expected[0] = "801";
        List<Comment> comments = ResponseParser.parsePosts(answer("add_comments", comment), app, true);
        assertArrayEquals(expected, values(comments.get(0)));
        c = store.getComments();
        c.moveToFirst();
        Comment read = LocalStore.cursorToComment(c);
        c.close();
        assertArrayEquals(expected, values(read));
        // isSpam and isInappropriate are not in the item and read back as 0.
        assertEquals("701 5 0 0", read.postId + " " + read.beepId + " " + read.isSpam + " " + read.isInappropriate);
    }

    @Test
    public void aPostComesBackForTheScopesItWasFlaggedFor() throws Exception {
        LocalStore store = LocalStore.getInstance(app);
        // as the Trending feed stores what it is sent; the higher score comes first
        ResponseParser.parseGroups(answer("add_posts", item(VALUES).put("score", "15"),
                item(VALUES).put("id", "702").put("score", "40")), app, true, 1);
        // The four lists are scopes All, Trending, Local and Circle; both posts are in Trending
        // only, and 702 (score 40) comes before 701 (score 15).
        assertEquals("[] [702, 701] [] []", ids(store));
        // With false the post is not added to All, as the unchanged first list after the next call
        // shows.
        Post post = ResponseParser.parseGroups(answer("add_posts", item(VALUES)), app, false, 0).get(0);
        store.updatePostFlag(post, 3); // also sent to the Circle feed: it stays in Trending
        // updatePostFlag adds a scope without clearing the others, so 701 is now in both Trending
        // and Circle.
        assertEquals("[] [702, 701] [] [701]", ids(store));
        // Flagging scope 0 adds 701 to the All list, and the other scopes keep it.
        store.updatePostFlag(post, 0);
        assertEquals("[701] [702, 701] [] [701]", ids(store));
    }

    @Test
    public void voteAnswersStoreUpAndDownCountsInTheirOwnColumns() throws Exception {
        LocalStore.getInstance(app).setUserId("3");
        // the sync task's listener on "post" (net.PostUpdateListener), as SyncTask.run registers it
        Constructor<?> task = Class.forName("mobi.io.vande.net.SyncTask").getDeclaredConstructor(TimeService.class);
        Constructor<?> listener = Class.forName("mobi.io.vande.net.PostUpdateListener").getDeclaredConstructor(task.getDeclaringClass());
        task.setAccessible(true);
        listener.setAccessible(true);
        // The TimeService comes from Robolectric's service builder without create, and is only
        // passed to the SyncTask constructor.
        Object syncTask = task.newInstance(Robolectric.buildService(TimeService.class).get());
        SocketManager.getInstance().addListener((JsonResponseListener) listener.newInstance(syncTask), "post");
        // Asks for the "all" feed; the answers reach the listener registered on "post", which
        // stores post 101 and its comments.
        SocketManager.getInstance().emit(SocketEvent.NEW_POST, RequestParamsBuilder.buildFeedParams(app, "all", "0", null, "100"));
        LocalStore store = LocalStore.getInstance(app);
        waitFor("post 101 and its comments stored", () -> comment(store, "501") != null);

        SocketManager.getInstance().emit(SocketEvent.ADD_VOTE, RequestParamsBuilder.buildContentTwoParams(app, "post", "101"));
        // As the KEYS order shows, a post's downvote count is held in imageUrl and its upvote
        // count in videoUrl.
        waitFor("the post's downvote", () -> "1".equals(post(store, "101").imageUrl));
        assertEquals("5", post(store, "101").videoUrl); // the upvotes, as the card shows them
        SocketManager.getInstance().emit(SocketEvent.ADD_VOTE, RequestParamsBuilder.buildContentTwoParams(app, "comment", "501"));
        waitFor("the comment's downvote", () -> "1".equals(comment(store, "501").downCount));
        // The comment's vote sets downCount to 1 while upCount stays at 2.
        assertEquals("2", comment(store, "501").upCount);
    }

    /**
     * values must have at least KEYS.length entries; each KEYS[i] gets values[i] as a string.
     */
    private static JSONObject item(String[] values) throws Exception {
        JSONObject item = new JSONObject();
        for (int i = 0; i < KEYS.length; i++)
            item.put(KEYS[i], values[i]);
        return item;
    }

    private static JSONObject answer(String action, JSONObject... items) throws Exception {
        // action_type chooses what the parser adds, add_posts or add_comments, and items become
        // the data array in the order given.
        return new JSONObject().put("target", "post").put("action_type", action).put("data", new JSONArray(items));
    }

    /** A post's values in KEYS order, read from the fields that hold them. */
    private static String[] values(Post p) {
        // The order here is the mapping ResponseParser uses, and most fields differ from their
        // keys: "image" lands in timestamp, "profile_image" in sharerName and "upvote" in
        // videoUrl.
        return new String[] { p.uniqueKey, p.htmlBody, p.timestamp, p.authorId, p.profileImage, p.sharerId, p.videoUrl,
                p.imageUrl, p.title, p.locality, p.authorName, p.sharerName, p.thumbnailUrl, p.layoutType, p.creatorId,
                p.createdAt, p.views, p.sharerLabel, p.messageText, p.beepId, p.locationName, p.sourceUrl, p.category, p.tag };
    }

    private static String[] values(Comment c) {
        return new String[] { c.id, c.text, c.imageUrl, c.authorId, c.aspectRatio, c.videoId, c.upCount, c.downCount,
                c.voteState, c.locality, c.authorName, c.avatarUrl, c.beensCount, c.followsCount, c.viewsCount, c.latitude,
                c.longitude, c.label, c.username, c.createdAt, c.layoutType, c.followState, c.creatorId, c.creatorName };
    }

    /** Post ids getPostsByFilter gives for scopes 0 to 3 (All, Trending, Local, Circle). */
    private static String ids(LocalStore store) {
        StringBuilder all = new StringBuilder();
        for (int scope = 0; scope < 4; scope++) {
            List<String> ids = new ArrayList<String>();
            // Each scope's cursor is closed before the next opens; List.toString gives "[702,
            // 701]", and the scopes are joined by single spaces.
            try (Cursor c = store.getPostsByFilter(scope)) {
                while (c.moveToNext())
                    ids.add(c.getString(c.getColumnIndex("postid")));
            }
            all.append(scope == 0 ? "" : " ").append(ids);
        }
        return all.toString();
    }

    private static Post post(LocalStore store, String id) {
        // Scans every stored post for a matching id and returns null when there is none, which the
        // waitFor conditions above rely on.
        for (Post p : store.getPostsDescending())
            if (p.uniqueKey.equals(id))
                return p;
        return null;
    }

    private static Comment comment(LocalStore store, String id) {
        try (Cursor c = store.getComments()) {
            // The matching row is read twice, once to test its id and once to return it; null
            // means the comment is not stored yet.
            while (c.moveToNext())
                if (LocalStore.cursorToComment(c).id.equals(id))
                    return LocalStore.cursorToComment(c);
        }
        return null;
    }
}
