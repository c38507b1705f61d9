package mobi.io.vande.main.katana;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The create view: a touch released on it opens the compose screen for a new post.
 */
final class EditCardTouchListener implements View.OnTouchListener {
    final DummyActivity activity;

    EditCardTouchListener(DummyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.startActivity(new Intent(activity, EditCardActivity.class));
        }
        return true;
    }
}
