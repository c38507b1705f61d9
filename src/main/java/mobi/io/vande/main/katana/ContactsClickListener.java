package mobi.io.vande.main.katana;

import android.content.Intent;
import android.view.View;

/**
 * The contacts view: opens the contacts screen with its default beep.
 */
final class ContactsClickListener implements View.OnClickListener {
    final DummyActivity activity;

    ContactsClickListener(DummyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ContactScreenActivity.class));
    }
}
