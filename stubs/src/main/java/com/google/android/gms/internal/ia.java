// Stand-in for Google Play services' GmsClient (shrunk name internal.ia), the base of the location
// client implementation ll. No Play services process is bound here: connecting marks the client
// connected and calls back onConnected on the main thread; the service methods ll overrides are
// declared so its overrides stand, but nothing calls them.
package com.google.android.gms.internal;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesClient;

public abstract class ia {

    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private boolean connected;

    // The failed listener is not kept: with no service to bind, connecting cannot fail.
    protected ia(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.callbacks = connectionCallbacks;
    }

    /** createServiceInterface. */
    protected abstract IInterface a(IBinder binder);

    /** getStartServiceAction. */
    protected abstract String a();

    /** getServiceDescriptor. */
    protected abstract String b();

    /** getServiceFromBroker. */
    protected abstract void a(iw broker, ig callbacks) throws RemoteException;

    /** connect. */
    public void d() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected)
                    callbacks.onConnected(null);
            }
        });
    }

    /** isConnected. */
    public boolean e() {
        return connected;
    }

    /** disconnect. */
    public void g() {
        connected = false;
        callbacks.onDisconnected();
    }

    /** getContext. */
    protected final Context h() {
        return context;
    }
}
