// Stand-in for Google Play services' IGmsServiceBroker (shrunk name internal.iw); e(...) is its
// location-service getter (callbacks, client version, package name, extras).
package com.google.android.gms.internal;

import android.os.Bundle;
import android.os.RemoteException;

public interface iw {

    void e(ig callbacks, int clientVersion, String packageName, Bundle extras) throws RemoteException;
}
