// Stand-in for Google Play services' GooglePlayServicesClient.OnConnectionFailedListener (shrunk name common.d).
package com.google.android.gms.common;

public interface d {

    /** onConnectionFailed. */
    void a(a result);
}
