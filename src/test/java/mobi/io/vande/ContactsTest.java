package mobi.io.vande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import mobi.io.vande.data.feed.Contact;
import mobi.io.vande.data.feed.ContactsAdapter;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.main.katana.ContactScreenActivity;
import mobi.io.vande.main.katana.DummyActivity;
import mobi.io.vande.main.katana.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactsTest extends AppTestBase {

    private ListView openContacts() {
        Intent intent = new Intent(app, ContactScreenActivity.class).putExtra("beepId", 7);
        return (ListView) Robolectric.buildActivity(ContactScreenActivity.class, intent).setup().get().findViewById(R.id.contacts);
    }

    /** The shown row of the contact with this name, or null. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString()))
                return row;
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no stored contact has this uid, so callers can poll until it appears.
     */
    private Contact stored(int uid) {
        for (Contact c : LocalStore.getInstance(app).getContacts())
            if (c.uid == uid)
                return c;
        return null;
    }

    @Test
    public void backendContactsAreListedAndATapBeepsOne() throws Exception {
        // Sets the user id to 1; the requests checked below are expected to carry uid 1.
        LocalStore.getInstance(app).setUserId("1");
        DummyActivity main = Robolectric.buildActivity(DummyActivity.class).setup().get();
        main.findViewById(R.id.open_contacts).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactScreenActivity.class.getName(), opened.getComponent().getClassName());
        ListView list = (ListView) Robolectric.buildActivity(ContactScreenActivity.class, opened).setup().get().findViewById(R.id.contacts);
        // Four rows for the other contacts; Ben's row must also be present before the test goes
        // on.
        waitFor("the four other contacts", () -> list.getChildCount() == 4 && row(list, "Ben Carter") != null);
        View ben = row(list, "Ben Carter");
        assertEquals("Never been beeped", text(ben, R.id.status));

        // Seconds since the epoch, taken before the tap, as a lower bound for the stored beep
        // time.
        int before = (int) (System.currentTimeMillis() / 1000);
        ben.performClick();
        assertEquals("sending", text(ben, R.id.status));
        // Right after the tap the row shows sending and zero seconds, before any backend reply.
        assertEquals("0 secs ago", text(ben, R.id.time_int) + " " + text(ben, R.id.time_unit));
        assertEquals("sending", stored(2).status);
        assertTrue(stored(2).lastBeepedTime >= before);
        // Straight after the tap the row's background is blue_dark.
        assertEquals(app.getResources().getColor(R.color.blue_dark), ((ColorDrawable) ben.getBackground()).getColor());
        // Advances the main looper clock by 100 ms, running the delayed work that sets the
        // background back to be_white.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(app.getResources().getColor(R.color.be_white), ((ColorDrawable) ben.getBackground()).getColor());

        waitFor("send_beep and update_beep_used", () -> backend.requests("send_beep").size() == 1
                && backend.requests("update_beep_used").size() == 1);
        Map<String, Object> beep = backend.requests("send_beep").get(0);
        // to_id 2 is Ben's uid, as stored(2) shows; beep_id and uid are both 1.
        assertEquals("[2, 1, 1]", Arrays.asList(beep.get("to_id"), beep.get("beep_id"), beep.get("uid")).toString());
        assertEquals("[1, 1]", Arrays.asList(backend.requests("update_beep_used").get(0).get("beep_id"),
                backend.requests("update_beep_used").get(0).get("uid")).toString());
        // The reply must change both the shown status and the stored one.
        waitFor("the delivery status", () -> "Beep delivered".equals(text(ben, R.id.status))
                && "Beep delivered".equals(stored(2).status));

        // the stand-in's beep three hours back: a new screen shows the time since it, as the stand-in tells it
        backend.beeps().get(0).put("time", before - 3 * 3600 - 60);
        ListView again = openContacts();
        waitFor("Ben's last beep three hours ago", () -> row(again, "Ben Carter") != null
                && "3 hours ago".equals(text(row(again, "Ben Carter"), R.id.time_int) + " " + text(row(again, "Ben Carter"), R.id.time_unit)));
        assertEquals("Beep delivered", text(row(again, "Ben Carter"), R.id.status));
    }

    @Test
    public void timeSinceLastBeepTakesTheLargestUnitReachedTwice() throws Exception {
        ListView list = openContacts();
        ContactsAdapter adapter = (ContactsAdapter) list.getAdapter();
        waitFor("the first load", () -> adapter.getCount() > 0);
        // Each age is paired with the text expected for it: 150 s gives 2 mins, while 90 s stays
        // 90 secs; 7199 s gives 119 mins and 7200 s gives 2 hours; 61 days is 2 months, 400 days
        // is 13 months and 800 days is 2 years.
        long[] ages = { 45, 90, 150, 7199, 7200, 3 * 86400, 61 * 86400L, 400 * 86400L, 800 * 86400L };
        String[] expected = { "45 secs ago", "90 secs ago", "2 mins ago", "119 mins ago", "2 hours ago", "3 days ago",
                "2 months ago", "13 months ago", "2 years ago" };
        List<Contact> contacts = new ArrayList<Contact>();
        int now = (int) (System.currentTimeMillis() / 1000);
        for (long age : ages) {
            Contact c = new Contact();
            c.name = "c" + age;
            // The age is subtracted from one fixed now, so only a second passing during the call
            // can shift a result.
            c.lastBeepedTime = (int) (now - age);
            contacts.add(c);
        }
        // addContacts is expected to fill timeAmount and timeUnit on these same objects, which the
        // loop below reads.
        adapter.addContacts(contacts);
        List<String> shown = new ArrayList<String>();
        for (Contact c : contacts)
            shown.add(c.timeAmount + " " + c.timeUnit);
        if (!shown.get(0).equals(expected[0])) // a second may pass between now and the count
            expected[0] = "46 secs ago";
        assertEquals(Arrays.asList(expected), shown);
        // At least as many rows as added, since the contacts from the first load stay in the
        // adapter.
        assertTrue(adapter.getCount() >= ages.length);
    }

    @Test
    public void inviteEmitsInviteFriendsAndOpensWhatsAppShare() throws Exception {
        DummyActivity activity = Robolectric.buildActivity(DummyActivity.class).setup().get();
        activity.findViewById(R.id.invite).performClick();
        // A plain send Intent for WhatsApp, started directly rather than wrapped in a chooser.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" Install Now - http://invite.example/app"));
        // The invite request reaches the backend off the main thread, so the test polls for it.
        waitFor("invite_friends at the backend", () -> backend.requests("invite_friends").size() == 1);
    }
}
