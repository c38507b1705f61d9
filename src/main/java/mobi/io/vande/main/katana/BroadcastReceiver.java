/*
 * Answers every broadcast, whatever its intent, by starting the DeleteRead service from a new
 * ServiceStarter thread so that onReceive returns at once.
 */
package mobi.io.vande.main.katana;

import android.content.Context;
import android.content.Intent;

import mobi.io.vande.net.DeleteRead;

public class BroadcastReceiver extends android.content.BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        Thread readThread = new ServiceStarter(context, "DelThread", DeleteRead.class);
        readThread.start();
    }

}
