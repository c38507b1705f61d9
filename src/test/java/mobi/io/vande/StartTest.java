/*
 * Launches DummyActivity, checks that its pager offers four feed pages with the titles All,
 * Trending, Local and Circle, and checks that each page's arguments can be parcelled. It then
 * collects the background services the activity starts until DeleteRead, TimeService and
 * RegService have all been seen.
 */
package mobi.io.vande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import mobi.io.vande.main.katana.DummyActivity;
import mobi.io.vande.main.katana.R;
import mobi.io.vande.net.DeleteRead;
import mobi.io.vande.net.RegService;
import mobi.io.vande.net.TimeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {
    @Test
    public void launcherShowsFourFeedPagesAndStartsServices() throws Exception {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // the pager and its adapter exist before they are read.
        ActivityController<DummyActivity> controller = Robolectric.buildActivity(DummyActivity.class).setup();
        DummyActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 4; i++)
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        assertEquals("[All, Trending, Local, Circle]", titles.toString());
        // a page's arguments claim no file descriptors, so its state can be parcelled
        for (int i = 0; i < 4; i++)
            assertFalse(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getArguments().hasFileDescriptors());
        List<String> started = new ArrayList<String>();
        // getNextStartedService consumes each intent it returns, so every poll drains the queue
        // into started, and the list builds up across polls until at least three services have
        // been seen.
        waitFor("the three services", () -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedService()) != null)
                started.add(next.getComponent().getClassName());
            // The check is at least three, not exactly three, so extra services do not fail the
            // test; the contains checks below pin down the three required ones.
            return started.size() >= 3;
        });
        assertTrue(started.contains(DeleteRead.class.getName()));
        assertTrue(started.contains(TimeService.class.getName()));
        assertTrue(started.contains(RegService.class.getName()));
    }
}
