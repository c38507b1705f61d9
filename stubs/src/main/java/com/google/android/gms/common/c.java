// Stand-in for Google Play services' GooglePlayServicesClient.ConnectionCallbacks (shrunk name common.c).
package com.google.android.gms.common;

public interface c {

    /** onConnected: the client is connected and may be used. */
    void a_();

    /** onDisconnected. */
    void b();
}
