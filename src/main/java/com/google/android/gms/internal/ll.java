/*
 * Binds to the location manager service named by the start action and interface strings below, and
 * forwards location-update requests, listener calls and last-location lookups to f. The same a
 * instance is given to both f and g when they are built. Update requests and disconnect both lock
 * on f, so a request cannot run while f.b() and f.c() run. On connect the base class gets the
 * package name and a Bundle carrying the client name under client_name.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

/**
 * Play Services client for the location manager service: last known location
 * and location update requests.
 */
public final class ll extends ia {

    private final lo<lf> a = new lm(this, (byte) 0);
    private final Context e;
    private final li f;
    private final String h;
    private final String i;
    private final lx g;

    public ll(Context context,
            GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener,
            String clientName) {
        super(context, connectionCallbacks, connectionFailedListener);
        this.e = context;
        f = new li(context, a);
        this.h = clientName;
        i = null;
        h();
        String packageName = context.getPackageName();
        g = new lx(packageName, a);
    }

    @Override
    protected final IInterface a(IBinder binder) {
        return lg.a(binder);
    }

    @Override
    protected final String a() {
        return "com.google.android.location.internal.GoogleLocationManagerService.START";
    }

    @Override
    protected final void a(iw callback, ig listener) throws RemoteException {
        Bundle extras = new Bundle();
        extras.putString("client_name", h);
        callback.e(listener, 4452000, h().getPackageName(), extras);
    }

    public final void a(LocationRequest request, LocationListener listener) {
        synchronized (f) {
            f.a(request, listener);
            return;
        }
    }

    /**
     * Unlike the request overload above, this call does not lock on f.
     */
    public final void a(LocationListener listener) {
        f.a(listener);
    }

    @Override
    protected final String b() {
        return "com.google.android.gms.location.internal.IGoogleLocationManagerService";
    }

    public final Location c() {
        return f.a();
    }

    @Override
    public final void g() {
        synchronized (f) {
            // f.b() and f.c() run only when e() is true, in that order, and always before
            // super.g() inside the lock.
            if (e()) {
                f.b();
                f.c();
            }
            super.g();
            return;
        }
    }
}
