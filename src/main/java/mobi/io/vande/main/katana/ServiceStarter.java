package mobi.io.vande.main.katana;

import android.content.Context;
import android.content.Intent;

/**
 * Starts one of the app's services from its own thread.
 */
final class ServiceStarter extends Thread {
    private final Context context;
    private final Class<?> service;

    ServiceStarter(Context context, String name, Class<?> service) {
        super(name);
        this.context = context;
        this.service = service;
    }

    @Override
    public void run() {
        context.startService(new Intent(context, service));
    }
}
