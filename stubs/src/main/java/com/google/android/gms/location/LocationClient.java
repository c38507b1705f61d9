// Stand-in for Google Play services' LocationClient. It goes through the location client
// implementation com.google.android.gms.internal.ll, whose helper hands the work on to Android's
// LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.internal.ll;

public final class LocationClient {

    private final ll client;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        client = new ll(context, connectionCallbacks, connectionFailedListener, "locationClient");
    }

    public final Location getLastLocation() {
        return client.c();
    }

    public final void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        client.a(request, listener);
    }

    public final void removeLocationUpdates(LocationListener listener) {
        client.a(listener);
    }

    /** onConnected follows on the main thread. */
    public final void connect() {
        client.d();
    }

    public final void disconnect() {
        client.g();
    }

    public final boolean isConnected() {
        return client.e();
    }
}
