// Stand-in for Google Play services' LocationClient (shrunk name location.d). It goes through the
// location client implementation com.google.android.gms.internal.ll, whose helper hands the work on to
// Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.c;
import com.google.android.gms.internal.ll;

public final class d {

    private final ll client;

    public d(Context context, c connectionCallbacks,
            com.google.android.gms.common.d connectionFailedListener) {
        client = new ll(context, connectionCallbacks, connectionFailedListener, "locationClient");
    }

    /** getLastLocation. */
    public final Location a() {
        return client.c();
    }

    /** requestLocationUpdates. */
    public final void a(LocationRequest request, e listener) {
        client.a(request, listener);
    }

    /** removeLocationUpdates. */
    public final void a(e listener) {
        client.a(listener);
    }

    /** connect: callbacks a_() follows on the main thread. */
    public final void b() {
        client.d();
    }

    /** disconnect. */
    public final void c() {
        client.g();
    }

    /** isConnected. */
    public final boolean d() {
        return client.e();
    }
}
