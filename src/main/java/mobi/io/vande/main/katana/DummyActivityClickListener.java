/*
 * Each click on the view calls inviteFriends on the activity it holds.
 */
package mobi.io.vande.main.katana;

import android.view.View;

/**
 * The invite view: invites friends.
 */
final class DummyActivityClickListener implements View.OnClickListener {
    final DummyActivity activity;

    DummyActivityClickListener(DummyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inviteFriends();
    }
}
