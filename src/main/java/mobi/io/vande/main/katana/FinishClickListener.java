package mobi.io.vande.main.katana;

import android.app.Activity;
import android.view.View;

/**
 * Finishes the activity on a click, or when run on the UI thread.
 */
final class FinishClickListener implements View.OnClickListener, Runnable {
    private final Activity activity;

    FinishClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

    @Override
    public void run() {
        activity.finish();
    }
}
