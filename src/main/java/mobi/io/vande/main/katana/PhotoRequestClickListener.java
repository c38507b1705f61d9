package mobi.io.vande.main.katana;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The compose screen's Camera and Gallery controls: each starts the request whose result
 * EditCardActivity.onActivityResult takes.
 */
final class PhotoRequestClickListener implements View.OnClickListener {
    private final Activity activity;
    private final Intent request;
    private final int requestCode;

    PhotoRequestClickListener(Activity activity, Intent request, int requestCode) {
        this.activity = activity;
        this.request = request;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(request, requestCode);
    }
}
