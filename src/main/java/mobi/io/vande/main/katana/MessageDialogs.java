package mobi.io.vande.main.katana;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.volley.VolleyError;

/**
 * Error reports shown to the user. showToast and showException may be called from any thread.
 */
public final class MessageDialogs {

    public static void showDialog(String message, Activity activity) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new ToastTask(activity, message));
    }

    public static void showException(VolleyError error, Activity activity) {
        showToast(activity, error.getMessage() + " " + error);
    }
}
