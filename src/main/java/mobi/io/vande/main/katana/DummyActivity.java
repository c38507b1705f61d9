/*
 * onCreate marks the app as in the foreground and starts three service threads. It then reads an
 * optional postId extra, inflates the slider layout and wires the menu, invite, contacts and
 * create controls. Finally it sets the pager adapter and starts user registration on its own
 * thread. showMenu and hideMenu switch the header and menu views together. The location tracker
 * connects in onStart and stops updates in onStop.
 */
package mobi.io.vande.main.katana;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import mobi.io.vande.data.feed.ProgressCounter;
import mobi.io.vande.data.feed.StoryUtils;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.net.DeleteRead;
import mobi.io.vande.net.DeviceUtils;
import mobi.io.vande.net.LocationTracker;
import mobi.io.vande.net.RegService;
import mobi.io.vande.net.SocketEvent;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.net.TimeService;
import mobi.io.vande.utils.RequestParamsBuilder;
import mobi.io.vande.utils.TouchAreaHelper;

/**
 * Main pager screen. It starts background workers on create and clears the share directory that
 * the share methods of BenchoFragmentActivity write to on finish.
 */
public class DummyActivity extends BenchoFragmentActivity {

    static final String[] tabTitles = { "All", "Trending", "Local", "Circle" };
    private View menuTopHeader;
    private View menuView;
    private LocationTracker syncService;
    private ProgressCounter dataSource;
    private WeakReference<FragmentStatePagerAdapter> pagerAdapterRef;
    private View mainView;
    private int mode = 0;
    int selectedPostId;
    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
    private boolean sharing = false;
    private View createView;

    private boolean shown = false;

    public final void showMenu() {
        if (!shown) {
            shown = true;
        }
        // Views not yet looked up are null and are skipped, so a call before onCreate changes
        // nothing; hideMenu follows the same rule.
        View[] views = { menuTopHeader, menuView };int count = views.length;
        for (int i = 0; i < count; i++) {
            View view = views[i];
            if (view != null)
                view.setVisibility(View.VISIBLE);
        }
    }

    public final void hideMenu() {
        View[] views = { menuTopHeader, menuView };int count = views.length;
        for (int i = 0; i < count; i++) {
            View view = views[i];
            if (view != null)
                view.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Removes every image written by shareViewAsImage. This runs only when finish is called,
        // not when the activity is destroyed some other way.
        File sharePath = DeviceUtils.getZorryDir();
        if (sharePath.exists()) {
            DeviceUtils.deleteRecursively(sharePath);
        }
        super.finish();
    }

    public final ProgressCounter getDataSource() {
        return dataSource;
    }

    /**
     * Sends a random quote with an install link directly to one fixed package, with no chooser,
     * after emitting an INVITE_FRIENDS socket event. startActivity throws
     * ActivityNotFoundException when that package is not installed.
     */
    public final void inviteFriends() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setPackage("com.whatsapp");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                StoryUtils.randomQuote() + " Install Now - http://invite.example/app");
        shareIntent.setType("text/plain");
        SocketManager.getInstance().emit(SocketEvent.INVITE_FRIENDS, RequestParamsBuilder.buildBasicParams(this));
        startActivity(shareIntent);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the flag before the worker threads below start, ahead of the onResume that sets it
        // again.
        MyApplication.setInForeground();
        Thread readThread = new ServiceStarter(this, "DelThread", DeleteRead.class);
        readThread.start();
        Thread timeThread = new ServiceStarter(this, "Offline", TimeService.class);
        timeThread.start();
        Thread gcmThread = new ServiceStarter(this, "GCMRegService", RegService.class);
        gcmThread.start();

        Bundle bundle = getIntent().getExtras();
        // Is 0 when the intent has no extras; otherwise it takes whatever
        // StoryUtils.parseIntOrZero returns for the postId string.
        selectedPostId = 0;
        if (bundle != null) {
            String viewId = bundle.getString("screen");
            String str = bundle.getString("postId");
            selectedPostId = StoryUtils.parseIntOrZero(str);
        }
        syncService = LocationTracker.getInstance(this);
        // Inflated with a null parent, so the root's layout params from the XML are not applied.
        mainView = (View) LayoutInflater.from(this).inflate(R.layout.main_slider, null);
        setContentView(mainView);

        // getDataSource returns this handler; it is null until onCreate reaches this point.
        dataSource = new DummyActivityDataHandler(this);

        View menu = findViewById(R.id.slider);
        View invite = findViewById(R.id.invite);
        if (invite != null)
            invite.setOnClickListener(new DummyActivityClickListener(this));
        // Unlike invite and create, open_contacts has no null check, so main_slider must contain
        // it.
        findViewById(R.id.open_contacts).setOnClickListener(new ContactsClickListener(this));
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        menuTopHeader = findViewById(R.id.menu_top_header);
        menuHeader = (ImageView) findViewById(R.id.menu_header);
        if (menuHeader != null)
            ((View) menuHeader.getParent()).post(new TouchDelegateExpander(this, ((View) menuHeader.getParent())));
        menuView = findViewById(R.id.menu);
        // Keeps three pages on each side of the current one, so with four tabs every page stays in
        // memory.
        viewPager.setOffscreenPageLimit(3);
        FragmentManager fm = getSupportFragmentManager();
        createView = findViewById(R.id.create);
        if (createView != null)
            createView.setOnTouchListener(new EditCardTouchListener(this));
        TouchAreaHelper.expandTouchAreas(this, createView, invite);

        FragmentStatePagerAdapter adapter;
        // pagerAdapterRef starts null, so the first onCreate of an instance builds an
        // OffsetPagerAdapter. A later pass reuses the adapter still held by the weak reference, or
        // builds a DummyPagerAdapter if it has been collected.
        if (pagerAdapterRef == null) {
            adapter = new OffsetPagerAdapter(this, fm);
            pagerAdapterRef = new WeakReference<FragmentStatePagerAdapter>(adapter);
        }
        else {
            FragmentStatePagerAdapter stored = pagerAdapterRef.get();
            if (stored == null) {
                adapter = new DummyPagerAdapter(this, fm);
                pagerAdapterRef = new WeakReference<FragmentStatePagerAdapter>(adapter);
            }
            else
                adapter = stored;
        }
        viewPager.setAdapter(adapter);

        LocalStore instance = LocalStore.getInstance(getApplicationContext());
        // Registration runs off the main thread with the LocalStore taken from the application
        // context.
        Thread regThread = new Thread(new RegisterUserRunnable(this, instance));
        regThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        // Connects the tracker while the screen is visible; super.onStart then opens the analytics
        // session.
        if (syncService != null)
            syncService.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (syncService != null)
            syncService.stopLocationUpdates();
        super.onStop();
    }

    ImageView menuHeader;
}
