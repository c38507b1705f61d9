/*
 * Drives the story and compose screens end to end against the test backend. A story screen must
 * list its post, the backend's comments, a cached comment and a share row. The compose screen must
 * send comments and photo posts taken from a shared file, the camera and the gallery, and must
 * suggest names from local follows and from backend search. Row texts are read by asking each
 * adapter for fresh views and collecting every TextView text, so checks do not depend on which
 * rows are on screen. postWithPhoto is the common ending of the photo tests.
 */
package mobi.io.vande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import mobi.io.vande.database.LocalStore;
import mobi.io.vande.main.katana.DummyActivity;
import mobi.io.vande.main.katana.DummyActivity6;
import mobi.io.vande.main.katana.EditCardActivity;
import mobi.io.vande.main.katana.R;
import mobi.io.vande.ui.FeedAdapter;
import mobi.io.vande.utils.ResponseParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** The story screen with its comments, and composing a comment or a post with a photo. */
public class StoryComposeTest extends AppTestBase {

    /**
     * Walks the view tree depth first, adding a view's own text before its children's; Buttons and
     * EditTexts are TextViews, so their texts are collected too.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The texts of every row, built as the list builds them. */
    private static List<String> rows(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        // Passing null as convertView makes the adapter build each row fresh, so rows that are
        // scrolled off screen are included.
        for (int i = 0; i < adapter.getCount(); i++)
            collect(adapter.getView(i, null, list), out);
        return out;
    }

    /**
     * Matches by substring, so a row whose text wraps the wanted text in other words still counts.
     */
    private static boolean has(List<String> texts, String text) {
        for (String t : texts)
            if (t.contains(text))
                return true;
        return false;
    }

    /**
     * setup() runs the whole lifecycle, so the screen is resumed and visible before the test
     * touches it.
     */
    private static EditCardActivity compose(Intent intent) {
        return Robolectric.buildActivity(EditCardActivity.class, intent).setup().get();
    }

    @Test
    public void storyShowsPostAndCommentsAndTakesANewComment() throws Exception {
        // a comment the app cached earlier, next to those the stand-in holds
        ResponseParser.parsePosts(new JSONObject("{data:[{id:'900',post_id:'101',profile_id:'5',name:'Elif Demir',layout:'51',"
                + "title:'Kept from last time.',created_at:'" + (System.currentTimeMillis() / 1000 - 500) + "'}]}"), app, true);
        // Starting the main screen loads the feed; the wait needs post 101 plus exactly three
        // comments, which are the backend's two and the cached one parsed above.
        Robolectric.buildActivity(DummyActivity.class).setup();
        waitFor("post 101 with its comments in the feed", () -> FeedAdapter.getInstance(null, null, null).getPostById("101") != null
                && FeedAdapter.getInstance(null, null, null).getCommentsFor("101").size() == 3);

        // The story screen is chosen through the "postId" extra; its list uses the id pager.
        DummyActivity6 story = Robolectric.buildActivity(DummyActivity6.class,
                new Intent(app, DummyActivity6.class).putExtra("postId", "101")).setup().get();
        ListView list = (ListView) story.findViewById(R.id.pager);
        List<String> shown = rows(list);
        for (String text : new String[] { "Monsoon is here. First chai of the season at the corner stall.", "Save me a cup!",
                "That stall has the best ginger chai.", "Kept from last time.", "Share this story" })
            assertTrue(text + " in " + shown, has(shown, text));

        // the first comment of a post that had none
        DummyActivity6 quiet = Robolectric.buildActivity(DummyActivity6.class,
                new Intent(app, DummyActivity6.class).putExtra("postId", "102")).setup().get();
        ListView quietList = (ListView) quiet.findViewById(R.id.pager);
        // The create button opens the compose screen; the started intent is checked for its target
        // class and for the type "comment", which marks it as a comment rather than a post.
        quiet.findViewById(R.id.create).performClick();
        Intent open = shadowOf(quiet).getNextStartedActivity();
        assertEquals(EditCardActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("comment", open.getType());
        // The compose screen is built from exactly that intent, so it sees the comment type and
        // the post id.
        EditCardActivity edit = compose(open);
        ((EditText) edit.findViewById(R.id.description)).setText("Two sugars for me, please.");
        // The tap lands 4 px above the Post button, outside its bounds, and the test still expects
        // the comment to be sent.
        tapAbove(edit.findViewById(R.id.post)); // in the top bar, beside the Back button's own wider area

        // The new comment is expected as the backend's sixth entry, get(5), and must carry post id
        // 102 and the typed text.
        waitFor("the comment at the stand-in", () -> backend.comments().size() == 6);
        Map<String, Object> comment = backend.comments().get(5);
        assertEquals(Arrays.asList("102", "Two sugars for me, please."), Arrays.asList(comment.get("post_id"), comment.get("title")));
        waitFor("the compose screen to close", edit::isFinishing);
        // The rows are re-read on each poll, so the story screen that is already open has to show
        // the new comment without being reopened.
        waitFor("the comment on the open story screen", () -> has(rows(quietList), "Two sugars for me, please."));
    }

    @Test
    public void sharedPhotoPostIsUploadedAndSentOnceTextIsTyped() throws Exception {
        // a real 80x60 PNG in the app's external cache, shared by another app
        File file = new File(app.getExternalCacheDir(), "shot.png");
        // Headless mode lets ImageIO write the PNG without a display.
        System.setProperty("java.awt.headless", "true");
        // The image is an 80x60 all-black PNG; only its size and format matter here.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", file);
        // ACTION_SEND with EXTRA_STREAM pointing at the file is the intent another app sends when
        // it shares a picture.
        EditCardActivity edit = compose(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        Button submit = (Button) edit.findViewById(R.id.post);
        EditText description = (EditText) edit.findViewById(R.id.description);
        // The submit button stays disabled while the description is empty, even though a photo is
        // attached.
        assertFalse(submit.isEnabled());
        description.setText("Rain on the tin roof");
        assertTrue(submit.isEnabled());
        // The enabled background and text colour are kept so that re-enabling can be checked to
        // restore exactly that look.
        Drawable enabledLook = submit.getBackground();
        int enabledText = submit.getCurrentTextColor();
        description.setText("");
        assertFalse(submit.isEnabled());
        // A disabled button shows its text in grey_light.
        assertEquals(app.getResources().getColor(R.color.grey_light), submit.getCurrentTextColor());
        description.setText("Rain on the tin roof");
        assertTrue(submit.isEnabled());
        assertEquals(enabledLook, submit.getBackground());
        assertEquals(enabledText, submit.getCurrentTextColor());

        Map<String, Object> post = postWithPhoto(edit, "Rain on the tin roof");
        // delta is the ratio of the picture the screen read (the host's decoder may size it its own way)
        Bitmap picture = ReflectionHelpers.getField(edit, "image");
        // For example, if the 80x60 file were decoded at full size, delta would be 80/60 = 1.333;
        // the test compares against the bitmap the screen actually holds, within 0.001.
        assertEquals(picture.getWidth() * 1.0 / picture.getHeight(), Double.parseDouble((String) post.get("delta")), 0.001);
        // The first create_post request is sent with content_type "post".
        assertEquals("post", backend.requests("create_post").get(0).get("content_type"));
    }

    @Test
    public void cameraAndGalleryPhotosArePostedToTheFeed() throws Exception {
        DummyActivity main = Robolectric.buildActivity(DummyActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (5, 5), with no ACTION_DOWN before it, is enough to open the
        // compose screen.
        main.findViewById(R.id.create).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        EditCardActivity edit = compose(shadowOf(main).getNextStartedActivity());
        // The camera button starts ACTION_IMAGE_CAPTURE for a result with request code 1; action
        // and code are joined so that one assertion checks both.
        edit.findViewById(R.id.camera).performClick();
        IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 1", camera.intent.getAction() + " " + camera.requestCode);
        // The camera result hands back a 160x120 bitmap under the "data" extra.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        Map<String, Object> post = postWithPhoto(edit, "Fog over the river");
        // The expected delta is 160/120 = 1.333, width over height, within 0.01.
        assertEquals(160.0 / 120, Double.parseDouble((String) post.get("delta")), 0.01);
        // The id the backend assigned must show up as a post in the feed adapter.
        waitFor("the camera's post in the feed", () -> FeedAdapter.getInstance(null, null, null).getPostById((String) post.get("id")) != null);

        // the gallery hands back a content Uri whose DATA column names a 90x30 picture file
        File file = new File(app.getExternalCacheDir(), "picked.png");
        System.setProperty("java.awt.headless", "true");
        ImageIO.write(new BufferedImage(90, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        edit = compose(new Intent(app, EditCardActivity.class));
        edit.findViewById(R.id.gallery).performClick();
        IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        // The gallery button starts ACTION_PICK on the external images URI with request code 0.
        assertEquals(Intent.ACTION_PICK + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " 0",
                gallery.intent.getAction() + " " + gallery.intent.getData() + " " + gallery.requestCode);
        // a provider with no row for the picked Uri leaves the screen as it was
        Uri gone = Uri.parse("content://picker.example/images/8");
        // The cursor's moveToFirst returns false, so it has no row; the next result must still set
        // the picture normally.
        shadowOf(edit.getContentResolver()).setCursor(gone, new BaseCursor() {
            @Override public boolean moveToFirst() { return false; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public void close() { }
        });
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(gone));
        Uri picked = Uri.parse("content://picker.example/images/7");
        // The DATA column is index 0 and getString returns the file's path for any column, so the
        // screen reads the 90x30 file; every other column name gives -1.
        shadowOf(edit.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
            @Override public String getString(int column) { return file.getPath(); }
            @Override public void close() { }
        });
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Map<String, Object> picture = postWithPhoto(edit, "The view from the ferry");
        // Delta is 90/30 = 3.0, checked within 0.05.
        assertEquals(3.0, Double.parseDouble((String) picture.get("delta")), 0.05);
        waitFor("the gallery's post in the feed", () -> FeedAdapter.getInstance(null, null, null).getPostById((String) picture.get("id")) != null);
    }

    /** A finger's tap just above the view, outside its bounds. */
    private static void tapAbove(View view) {
        // Idling first completes any pending layout so getLocationInWindow and getWidth return
        // real values.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // x is the view's horizontal centre and y is 4 px above its top, both in window
        // coordinates.
        float x = at[0] + view.getWidth() / 2f, y = at[1] - 4;
        long now = SystemClock.uptimeMillis();
        // Dispatching through the root view leaves it to normal touch routing to decide which view
        // receives the tap; the up event follows 50 ms later at the same point.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling again runs the click handlers the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text, taps Post and returns the post the stand-in stored with the picture it was sent. */
    private Map<String, Object> postWithPhoto(EditCardActivity edit, String text) throws Exception {
        // The post count before submitting gives the index, before, at which the new post must
        // appear.
        int before = backend.posts().size();
        ((EditText) edit.findViewById(R.id.description)).setText(text);
        edit.findViewById(R.id.post).performClick();
        waitFor("the post at the stand-in", () -> backend.posts().size() == before + 1);
        Map<String, Object> post = backend.posts().get(before);
        assertEquals(text, post.get("title"));
        String image = (String) post.get("image");
        // The image URL must point into the backend's images path; its last path segment is the
        // name used to fetch the stored bytes.
        assertTrue(image, image.startsWith("http://www.backend.example/images/"));
        byte[] stored = backend.image(image.substring(image.lastIndexOf('/') + 1));
        assertNotNull(stored);
        assertTrue(stored.length > 0);
        waitFor("the compose screen to close", edit::isFinishing);
        return post;
    }

    @Test
    public void nameSuggestionsComeFromFollowsAndFromTheBackend() throws Exception {
        // A locally stored follow with id 3 is expected in the grid before anything is typed.
        LocalStore.getInstance(app).addFollow(3, "Chen Li");
        EditCardActivity edit = compose(new Intent(app, EditCardActivity.class));
        GridView grid = (GridView) edit.findViewById(R.id.grid);
        waitFor("the followed name", () -> rows(grid).contains("Chen Li"));

        EditText name = (EditText) edit.findViewById(R.id.name);
        name.setText("ben");
        // Typing must leave both the name field and the suggestion grid visible.
        assertTrue("the name field stays in sight while typing", name.isShown() && grid.isShown());
        // The grid shows the typed text at position 0, followed by the backend's match.
        waitFor("the stand-in's answer", () -> rows(grid).equals(Arrays.asList("ben", "Ben Carter")));
        // The first suggest request searched profiles for the typed text "ben".
        Map<String, Object> asked = backend.requests("suggest").get(0);
        assertEquals(Arrays.asList("profile", "ben"), Arrays.asList(asked.get("search_type"), asked.get("search_string")));

        // Position 1 is the backend's suggestion; clicking it fills the name field, hides
        // namePanel and shows editPanel.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        assertEquals("Ben Carter", name.getText().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.namePanel).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.editPanel).getVisibility());

        // a name typed with its capital
        name.setText("Eli");
        // With a capital typed, the typed text is still shown first as typed, followed by the
        // match.
        waitFor("the stand-in's answer to Eli", () -> rows(grid).equals(Arrays.asList("Eli", "Elif Demir")));
        // the same letters in small ones are not asked for again
        name.setText("eli");
        // "che" is the third suggest request, which shows that "eli" made none.
        name.setText("che");
        waitFor("the request for che", () -> backend.requests("suggest").size() == 3);
        assertEquals("che", backend.requests("suggest").get(2).get("search_string"));
    }
}
