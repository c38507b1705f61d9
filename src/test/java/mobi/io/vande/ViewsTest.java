/*
 * Exercises the app's custom views under Robolectric. It covers the pull-to-refresh and folding
 * animations of AnimatedExpandableListView with a FoldingExpandableAdapter. It draws
 * RoundedImageView, AutoResizeTextView, ProgressBarBeep and FontColorAnimateTextView with native
 * graphics and checks their pixels. It also checks that StoryPagerAdapter pages survive a
 * saved-state recreate. Time only moves when frames() idles the main looper, so animations and
 * touch handling advance in fixed steps, and private adapter state is reached through reflection
 * helpers.
 */
package mobi.io.vande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mobi.io.vande.data.feed.StoryPagerAdapter;
import mobi.io.vande.main.katana.R;
import mobi.io.vande.ui.AnimatedExpandableListView;
import mobi.io.vande.ui.AutoResizeTextView;
import mobi.io.vande.ui.FoldingExpandableAdapter;
import mobi.io.vande.ui.FoldingLayout;
import mobi.io.vande.ui.FontColorAnimateTextView;
import mobi.io.vande.ui.ProgressBarBeep;
import mobi.io.vande.ui.RoundedImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

public class ViewsTest extends AppTestBase {
    /**
     * Counts calls of the list's refresh listener; JUnit makes a new instance for each test, so
     * the count starts at 0.
     */
    private int refreshes;

    /** Twenty 100 px groups without children of their own. */
    private static final class Groups extends FoldingExpandableAdapter {
        @Override public int getGroupCount() { return 20; }
        @Override public Object getGroup(int g) { return g; }
        @Override public Object getChild(int g, int c) { return c; }
        @Override public long getGroupId(int g) { return g; }
        @Override public long getChildId(int g, int c) { return c; }
        @Override public boolean hasStableIds() { return false; }
        @Override public boolean isChildSelectable(int g, int c) { return false; }
        /**
         * A new 100 px row is built on every call and convertView is ignored, so recycling never
         * mixes up group rows.
         */
        @Override public View getGroupView(int g, boolean expanded, View convertView, ViewGroup parent) {
            TextView tv = new TextView(parent.getContext());
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            tv.setText("group " + g);
            return tv;
        }
        @Override public View getCustomChildView(int g, int c, View convertView, ViewGroup parent) {
            return new TextView(parent.getContext());
        }
    }

    /**
     * Inflates the listicle layout, attaches the adapter and the refresh counter, and sets it as
     * content; the 100 ms of frames let the first layout run and scroll the header out of view.
     */
    private AnimatedExpandableListView showList(FoldingExpandableAdapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.listicle, null);
        AnimatedExpandableListView list = (AnimatedExpandableListView) root.findViewById(R.id.pager);
        list.setAdapter(adapter);
        list.setRefreshListener(() -> refreshes++);
        activity.setContentView(root);
        frames(100);
        return list;
    }

    /**
     * Idles the main looper for ms of virtual time, running every posted task and frame that falls
     * due within it.
     */
    private static void frames(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * All events of one gesture share the down time; x is fixed at 100, and 20 ms pass after each
     * event so the list can react.
     */
    private static void touch(View v, long down, int action, int y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        frames(20);
    }

    /** Drags the list down from y 100 to y 100 + distance in 20 px steps, then lifts the finger. */
    private static void drag(View list, int distance, Runnable beforeUp) {
        // For example, a distance of 40 gives moves to y 120 and 140, and a distance of 200 gives
        // ten moves up to y 300.
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, 100);
        for (int dy = 20; dy <= distance; dy += 20)
            touch(list, down, MotionEvent.ACTION_MOVE, 100 + dy);
        // beforeUp runs while the finger is still down, so it sees the header in its pulled state.
        beforeUp.run();
        touch(list, down, MotionEvent.ACTION_UP, 100 + distance);
    }

    @Test
    public void pullToRefreshHeaderGoesThroughPullReleaseRefreshingAndDone() {
        AnimatedExpandableListView list = showList(new Groups());
        TextView label = (TextView) list.findViewById(R.id.pull_to_refresh_text);
        View arrow = list.findViewById(R.id.pull_to_refresh_image);
        View progress = list.findViewById(R.id.pull_to_refresh_progress);
        // The header is position 0; while it is hidden the first visible position is 1.
        assertEquals("the header starts scrolled out of view", 1, list.getFirstVisiblePosition());
        assertEquals("Tap to refresh", label.getText().toString());

        // A short pull shows the header with the pull label and arrow; letting go there refreshes nothing.
        drag(list, 40, () -> {
            assertEquals(0, list.getFirstVisiblePosition());
            assertEquals("Pull to refresh", label.getText().toString());
            assertEquals(View.VISIBLE, arrow.getVisibility());
        });
        // The 500 ms let the header scroll back out after a pull that was too short.
        frames(500);
        assertEquals(0, refreshes);
        assertEquals("Tap to refresh", label.getText().toString());
        assertEquals(1, list.getFirstVisiblePosition());

        // A long pull reaches release; letting go starts the refresh and asks the listener to load.
        drag(list, 200, () -> assertEquals("Release to refresh", label.getText().toString()));
        // Releasing past the release point calls the listener exactly once.
        assertEquals(1, refreshes);
        assertEquals("Loading\u2026", label.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, arrow.getVisibility());

        // New posts arrived: the header is done and scrolls back out.
        list.completeRefresh();
        // After completeRefresh, the 500 ms let the header reset and scroll away again.
        frames(500);
        assertEquals("Tap to refresh", label.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(1, list.getFirstVisiblePosition());
    }

    /** The adapter's own per-group state (GroupState, package-private). */
    private static Object groupState(FoldingExpandableAdapter adapter, int group) throws Exception {
        // getGroupState is package-private, so it is called through reflection; the test then
        // edits the object it returns directly.
        Method m = FoldingExpandableAdapter.class.getDeclaredMethod("getGroupState", int.class);
        m.setAccessible(true);
        return m.invoke(adapter, group);
    }

    /**
     * Looks only at the runtime class's own declared fields, not at superclasses.
     */
    private static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * Reflection failures are turned into an AssertionError so this can be used inside a
     * BooleanSupplier lambda, which cannot throw checked exceptions.
     */
    private static boolean expanded(Object state) {
        try {
            Field f = state.getClass().getDeclaredField("expanded");
            f.setAccessible(true);
            return f.getBoolean(state);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first direct child that is a FoldingLayout, or null when there is none.
     */
    private static FoldingLayout foldingChild(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof FoldingLayout)
                return (FoldingLayout) list.getChildAt(i);
        return null;
    }

    /** Runs frames of 50 ms (at most 3 s) until the condition holds. */
    private static void framesUntil(BooleanSupplier condition) {
        // Allows at most 60 steps of 50 ms; if the condition never holds, it returns quietly and
        // the assertion that follows reports the failure.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++)
            frames(50);
    }

    @Test
    public void foldAndUnfoldAnimateFoldFactorToTheirListeners() throws Exception {
        Groups adapter = new Groups();
        AnimatedExpandableListView list = showList(adapter);
        // Nothing in the app marks a group as animating yet, so the state is set as the adapter keeps it.
        Object state = groupState(adapter, 0);
        // With expanded and folded both true, the animation runs foldFactor down from 1 to 0.
        setField(state, "expanded", true);
        setField(state, "folded", true);
        // Frames at a real pace, so the 1 s animations can be seen under way.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        list.expandGroup(0);
        frames(100);
        FoldingLayout fold = foldingChild(list);
        assertNotNull("group 0 shows its child as a FoldingLayout", fold);
        // An effectively final copy for the lambdas below.
        FoldingLayout folding = fold;
        framesUntil(() -> folding.getFoldFactor() < 1f);
        float mid = fold.getFoldFactor();
        assertTrue("fold animation under way: " + mid, mid > 0f && mid < 1f && expanded(state));
        // The animation is over once the listener clears expanded; foldFactor must then be exactly
        // 0.
        framesUntil(() -> !expanded(state));
        assertEquals(0f, fold.getFoldFactor(), 0f);
        // Once the animated state has ended, the group reports no children, while the list still
        // shows it as expanded.
        assertEquals("FoldExpandListener ends the animated state", 0, adapter.getChildrenCount(0));
        assertTrue(list.isGroupExpanded(0));

        // The other way: foldFactor runs back to 1 and FoldCollapseListener collapses the group.
        setField(state, "expanded", true);
        // With folded false, the animation runs the other way, from 0 back to 1.
        setField(state, "folded", false);
        // Notifying the adapter makes the list rebind the child, and the same FoldingLayout object
        // is reused.
        adapter.notifyDataSetChanged();
        frames(100);
        assertSame("the recycled FoldingLayout unfolds", fold, foldingChild(list));
        framesUntil(() -> folding.getFoldFactor() > 0f);
        mid = fold.getFoldFactor();
        assertTrue("unfold animation under way: " + mid, mid > 0f && mid < 1f && expanded(state));
        // The reverse animation ends with the group collapsed and foldFactor at exactly 1.
        framesUntil(() -> !list.isGroupExpanded(0));
        assertEquals(1f, fold.getFoldFactor(), 0f);
        assertFalse("FoldCollapseListener ends the animated state", expanded(state));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedProfilePictureDrawsItsBorder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View popup = LayoutInflater.from(activity).inflate(R.layout.profile_description, null);
        RoundedImageView pic = (RoundedImageView) popup.findViewById(R.id.profile_pic);
        // CENTER_CROP comes from the layout.
        assertEquals(android.widget.ImageView.ScaleType.CENTER_CROP, pic.getScaleType());
        Bitmap avatar = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);
        pic.setImageBitmap(avatar);
        // The popup is laid out at exactly 480x800 px so the picture gets a real size.
        popup.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        popup.layout(0, 0, 480, 800);

        // The picture is treated as square: size gives both the horizontal centre and the vertical
        // centre sampled below.
        int size = pic.getWidth();
        assertTrue(size > 0);
        Bitmap out = Bitmap.createBitmap(size, pic.getHeight(), Bitmap.Config.ARGB_8888);
        pic.draw(new Canvas(out));
        int border = activity.getResources().getColor(R.color.blue_dark);
        // A pixel one row below the top edge, at the horizontal centre, lies on the border ring.
        assertEquals("the ring at the top centre", border, out.getPixel(size / 2, 1));
        assertEquals("the picture inside", Color.RED, out.getPixel(size / 2, size / 2));
        // The corner is outside the circle and stays fully transparent.
        assertEquals("corners are cut off", 0, Color.alpha(out.getPixel(0, 0)));
    }

    /** The view laid out at w x h px and drawn into a bitmap. */
    private static Bitmap drawn(View view, int w, int h) {
        // Measures with EXACTLY specs, lays out, and draws into a fresh ARGB bitmap of that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoResizeTextShrinksCutsWithAnEllipsisAndGrowsBack() {
        // The box is 200x60 px with a starting text size of 40 px.
        AutoResizeTextView view = new AutoResizeTextView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setLayoutParams(new ViewGroup.LayoutParams(200, 60));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        // 260 characters with no spaces, far more than fits in the box at any size the view
        // allows.
        String text = "abcdefghijklmnopqrstuvwxyz".repeat(10);
        view.setText(text);
        // Drawing is what triggers the resize.
        drawn(view, 200, 60);
        // still too tall at the 20 px floor: cut where the box ends at that size (two lines), nothing inserted
        String shown = view.getText().toString();
        // The shown text is the original cut short with "..." appended, and everything before the
        // "..." is a prefix of the original.
        assertTrue(shown, shown.endsWith("...") && text.startsWith(shown.substring(0, shown.length() - 3)));
        // Laying out the shown text at the view's final paint size and 200 px width gives exactly
        // two lines.
        assertEquals(shown + " at " + view.getTextSize(), 2,
                new StaticLayout(shown, view.getPaint(), 200, Layout.Alignment.ALIGN_NORMAL, 1, 0, true).getLineCount());
        // a short text takes the size set at first again
        view.setText("Hi");
        drawn(view, 200, 60);
        // The size returns exactly to the 40 px first set.
        assertEquals(40f, view.getTextSize(), 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void beepBarShowsProgressAndTheTextIsRecolouredInItsEllipse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressBarBeep bar = new ProgressBarBeep(activity, null);
        bar.setProgress(0.5);
        Bitmap out = drawn(bar, 100, 10);
        // At progress 0.5 on a 100 px bar, x 25 lies in the filled part (blue_dark) and x 75 in
        // the rest (blue_light).
        assertEquals(activity.getResources().getColor(R.color.blue_dark), out.getPixel(25, 5));
        assertEquals(activity.getResources().getColor(R.color.blue_light), out.getPixel(75, 5));

        // the text inside the ellipse at the left is drawn again in the normal colour
        FontColorAnimateTextView text = new FontColorAnimateTextView(activity, null);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        text.setText("MMMMMMMM");
        out = drawn(text, 300, 60);
        // Counts pure black pixels in the 50 leftmost columns; at least one must exist there.
        int normal = 0;
        for (int x = 0; x < 50; x++)
            for (int y = 0; y < 60; y++)
                if (out.getPixel(x, y) == Color.BLACK)
                    normal++;
        assertTrue(normal > 0);
    }

    /**
     * Returns the text of the first description view found under the pager, or null when no page
     * is attached.
     */
    private static String pageText(ViewPager pager) {
        TextView text = (TextView) pager.findViewById(R.id.description);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Giving the pager the id pager matters because the fragment tags checked after recreation are
     * built from this id.
     */
    private static ViewPager showPager(FragmentActivity activity) {
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.pager);
        activity.setContentView(pager);
        pager.setAdapter(new StoryPagerAdapter(activity.getSupportFragmentManager()));
        return pager;
    }

    @Test
    public void tutorialPagesShowTheirTextAndKeepItAcrossSavedState() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ViewPager pager = showPager(controller.get());
        frames(100);
        // Each page's title and its visible text are both PAGE_TITLES[i].
        assertEquals(StoryPagerAdapter.PAGE_TITLES.length, pager.getAdapter().getCount());
        for (int i = 0; i < StoryPagerAdapter.PAGE_TITLES.length; i++) {
            pager.setCurrentItem(i);
            frames(100);
            assertEquals(StoryPagerAdapter.PAGE_TITLES[i], pager.getAdapter().getPageTitle(i));
            assertEquals(StoryPagerAdapter.PAGE_TITLES[i], pageText(pager));
        }

        // The activity is recreated from its saved state: the page comes back from the fragment
        // manager (not from newInstance) and must still show its text.
        Bundle saved = new Bundle();
        // The bundle is filled by saveInstanceState, taken between pause and stop as the framework
        // does.
        controller.pause().saveInstanceState(saved).stop().destroy();
        // create(saved) restores the fragments before any adapter exists, so page 0 is found under
        // the tag that combines the pager id and position 0.
        ActivityController<FragmentActivity> again = Robolectric.buildActivity(FragmentActivity.class).create(saved);
        assertNotNull(again.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0"));
        // The new pager with its adapter is set before restoreInstanceState runs, so it can take
        // back its saved state.
        ViewPager restored = showPager(again.get());
        again.start().restoreInstanceState(saved).postCreate(saved).resume().visible();
        frames(100);
        // The restored pager shows the last page, the one selected last in the loop, with its text
        // intact.
        assertEquals(StoryPagerAdapter.PAGE_TITLES[StoryPagerAdapter.PAGE_TITLES.length - 1], pageText(restored));
    }
}
