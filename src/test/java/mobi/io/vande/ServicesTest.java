/*
 * Runs the app's background services under Robolectric against the backend: TimeService's sync
 * task storing posts, caching their images and updating upvotes; the boot receiver starting
 * DeleteRead, which trims posts and cache files; RegService registering and reporting its id; and
 * the answer handling of ServerApi.registerClient. Reflection on private fields reaches the sync
 * task through the listener SocketManager holds for "post". quiet keeps setting its lastPostTime
 * back, so the task's ten-second wait passes without the test sleeping through it.
 */
package mobi.io.vande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import mobi.io.vande.data.Post;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.main.katana.BroadcastReceiver;
import mobi.io.vande.net.DeleteRead;
import mobi.io.vande.net.DeviceUtils;
import mobi.io.vande.net.RegService;
import mobi.io.vande.net.ServerApi;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.net.TimeService;
import mobi.io.vande.utils.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class ServicesTest extends AppTestBase {

    private static Object field(Object o, String name) throws Exception {
        // Looks only at fields declared on the object's own class, not on its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int width(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, so the width is known without decoding
        // the pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o.outWidth;
    }

    @Test
    public void timeServiceStoresNewPostsCachesTheirImagesAndUpdatesUpvotes() throws Exception {
        // create and then startCommand start the sync; the posts arrive through socket answers.
        ServiceController<TimeService> service = Robolectric.buildService(TimeService.class).create().startCommand(0, 1);
        LocalStore store = LocalStore.getInstance(app);
        // The count of stored posts must match the backend's list, and at least a second new_post
        // request must have been made.
        waitFor("the stand-in's posts stored and asked for again from them",
                () -> store.getPostsDescending().size() == backend.posts().size() && backend.requests("new_post").size() >= 2);
        // The first request asks for everything after "0".
        assertEquals("0", backend.requests("new_post").get(0).get("after"));
        Map<String, Object> p102 = backend.posts().get(1);
        // Changing the backend's upvote count for 102 here means only a later answer can bring 42
        // into the store.
        p102.put("upvote", "42");
        // The task asks until none has come for ten seconds; its own listener (registered on "post") leads to it,
        // and it is told those ten seconds have passed instead of the test sleeping through them.
        Object task = field(((List<?>) ((Map<?, ?>) field(SocketManager.getInstance(), "listeners")).get("post")).get(0), "task");
        Field lastPostTime = task.getClass().getDeclaredField("lastPostTime");
        lastPostTime.setAccessible(true);
        File cache = DeviceUtils.getCacheDirectory(app);
        List<Post> posts = store.getPostsDescending();
        waitFor("the images cached and the upvotes updated", () -> {
            // Each poll of waitFor sets the task's quiet time again, so its ten-second wait keeps
            // passing while the test waits.
            quiet(task, lastPostTime);
            for (Post p : posts)
                for (String url : new String[] { p.timestamp, p.sharerName })
                    if (!url.isEmpty() && !new File(cache, DeviceUtils.cacheFileName(url)).exists())
                        return false;
            for (Post p : store.getPostsDescending())
                if (p.uniqueKey.equals("102"))
                    return "42".equals(p.videoUrl);
            return false;
        });
        int photos = 0;
        for (Post p : posts) {
            if (!p.timestamp.isEmpty()) {
                // Photos are cached at the screen width and avatars at 100 px.
                assertEquals(DeviceUtils.getScreenWidth(app), width(new File(cache, DeviceUtils.cacheFileName(p.timestamp))));
                photos++;
            }
            assertEquals(100, width(new File(cache, DeviceUtils.cacheFileName(p.sharerName))));
        }
        // Four of the stored posts have photos.
        assertEquals(4, photos);

        // the timer's next run listens through the same listener
        Thread again = new Thread((Runnable) task);
        again.start();
        waitFor("the next run", () -> quiet(task, lastPostTime) && !again.isAlive());
        // Still exactly one listener on "post": the second run reused the first listener and did
        // not add another.
        assertEquals(1, ((List<?>) ((Map<?, ?>) field(SocketManager.getInstance(), "listeners")).get("post")).size());
        service.destroy();
    }

    /** Tells the task that ten quiet seconds have passed. */
    private static boolean quiet(Object task, Field lastPostTime) {
        try {
            lastPostTime.setLong(task, System.currentTimeMillis() - 10000);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Stores posts first..last as a feed answer would, each with its own photo and avatar, and their cache files. */
    private File storePostsWithCacheFiles(int first, int last) throws Exception {
        JSONArray data = new JSONArray();
        File cache = DeviceUtils.getCacheDirectory(app);
        for (int id = first; id <= last; id++) {
            // Ids are stored as strings; each post has its own photo and avatar URL, so their
            // cache files can be told apart.
            JSONObject p = new JSONObject().put("id", "" + id).put("title", "post " + id)
                    .put("image", "http://www.backend.example/images/p" + id + ".jpg")
                    .put("profile_image", "http://www.backend.example/images/a" + id + ".png");
            data.put(p);
            for (String url : new String[] { p.getString("image"), p.getString("profile_image") })
                assertTrue(new File(cache, DeviceUtils.cacheFileName(url)).createNewFile());
        }
        LocalStore store = LocalStore.getInstance(app);
        // The parse runs in one transaction, which is committed only because it is marked
        // successful before it ends.
        store.beginTransaction();
        ResponseParser.parseGroups(new JSONObject().put("data", data), app, true, 0);
        store.setTransactionSuccessful();
        store.endTransaction();
        return cache;
    }

    @Test
    public void receiverStartsDeleteReadWhichKeepsTheNewestPostsAndDropsOrphanFiles() throws Exception {
        new BroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent[] started = new Intent[1];
        // The started intent is kept in a one-element array so the lambda can hand it out.
        waitFor("DeleteRead started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(DeleteRead.class.getName(), started[0].getComponent().getClassName());
        ServiceController<DeleteRead> controller = Robolectric.buildService(DeleteRead.class, started[0]).create().startCommand(0, 1);
        DeleteRead service = controller.get();
        LocalStore store = LocalStore.getInstance(app);
        File cache = storePostsWithCacheFiles(1000, 1199);
        File orphan = new File(cache, "orphan.jpg");
        assertTrue(orphan.createNewFile());
        // its ReadDeleteTask runs this 15 minutes after the start
        service.trimOldPosts();
        // At 200 posts nothing is trimmed, and the orphan file is left alone.
        assertEquals("200 posts are not trimmed", 200, store.getPostsAscending().size());
        assertTrue(orphan.exists());

        // Twenty more posts make 220, 20 over the limit.
        storePostsWithCacheFiles(1200, 1219);
        service.trimOldPosts();
        List<Post> kept = store.getPostsAscending();
        assertEquals(200, kept.size());
        // The 20 oldest, 1000 to 1019, are dropped, leaving 1020 to 1219 in ascending order.
        assertEquals("1020", kept.get(0).uniqueKey);
        assertEquals("1219", kept.get(199).uniqueKey);
        for (int id = 1000; id <= 1219; id++)
            for (String url : new String[] { "p" + id + ".jpg", "a" + id + ".png" })
                assertEquals(url, id >= 1020, new File(cache, DeviceUtils.cacheFileName("http://www.backend.example/images/" + url)).exists());
        // A file no stored post refers to is removed once a trim has run.
        assertFalse(orphan.exists());
        controller.destroy();
    }

    @Test
    public void regServiceRegistersWithGcmTellsTheBackendAndSendsNewUser() throws Exception {
        Robolectric.buildService(RegService.class).create().startCommand(0, 1);
        LocalStore store = LocalStore.getInstance(app);
        // Waits for both the stored success flag and the new_user request, which can arrive in
        // either order.
        waitFor("the registration told and kept", () -> "true".equals(store.getRegSuccess()) && !backend.requests("new_user").isEmpty());
        SharedPreferences prefs = app.getSharedPreferences("RegService", Context.MODE_PRIVATE);
        String regId = prefs.getString("registration_id", "");
        assertFalse(regId.isEmpty());
        // The stored version is 1, and it is also the "version" sent in new_user.
        assertEquals(1, prefs.getInt("appVersion", 0));
        assertEquals(regId, store.getGcmRegId());
        assertTrue(backend.registrations().containsValue(regId));
        assertEquals(regId, backend.requests("new_user").get(0).get("gcmid"));
        assertEquals("1", backend.requests("new_user").get(0).get("version"));
    }

    @Test
    public void storedRegistrationIdIsKeptForItsVersionAndDroppedOnAnother() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("RegService", Context.MODE_PRIVATE);
        // A stored id recorded for version 1 is reused as long as that version still matches.
        prefs.edit().putString("registration_id", "stored-id").putInt("appVersion", 1).commit();
        LocalStore store = LocalStore.getInstance(app);
        // create alone is enough for RegService to act on the stored id.
        Robolectric.buildService(RegService.class).create();
        waitFor("the stored id told to the backend", () -> "true".equals(store.getRegSuccess()));
        assertTrue(backend.registrations().containsValue("stored-id"));
        assertEquals("stored-id", store.getGcmRegId());
        // Reusing a stored id sends no new_user request.
        assertTrue("no new registration", backend.requests("new_user").isEmpty());

        // A stored version of 0 no longer matches, so a new id is registered and the stored
        // version becomes 1.
        prefs.edit().putInt("appVersion", 0).commit();
        Robolectric.buildService(RegService.class).create();
        waitFor("a new id registered and told", () -> !backend.requests("new_user").isEmpty()
                && backend.registrations().containsValue(prefs.getString("registration_id", "")));
        assertNotEquals("stored-id", prefs.getString("registration_id", ""));
        assertEquals(1, prefs.getInt("appVersion", 0));
    }

    @Test
    public void registerClientTakesOnlyTheBackendsSuccessAnswer() {
        // With an empty second argument the call returns false, and the backend records no
        // registration.
        assertFalse(ServerApi.registerClient("5550001", ""));
        assertTrue(backend.registrations().isEmpty());
    }
}
