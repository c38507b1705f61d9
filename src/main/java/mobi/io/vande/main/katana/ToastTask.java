/*
 * Shows the message as a short toast. MessageDialogs.showToast posts it through runOnUiThread, so
 * it runs on the UI thread.
 */
package mobi.io.vande.main.katana;

import android.app.Activity;
import android.widget.Toast;

final class ToastTask implements Runnable {
    private final Activity activity;
    private final String message;

    ToastTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
