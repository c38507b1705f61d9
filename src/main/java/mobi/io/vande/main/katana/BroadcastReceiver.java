package mobi.io.vande.main.katana;

import android.content.Context;
import android.content.Intent;

public class BroadcastReceiver extends android.content.BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The deletion runs on its own thread, so onReceive returns at once.
        Thread readThread = new DeleteReadThread(this, "DelThread", context);
        readThread.start();
    }

}
