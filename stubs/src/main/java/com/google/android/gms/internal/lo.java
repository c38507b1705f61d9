// Stand-in for Google Play services' location ServiceProvider (shrunk name internal.lo): the handle the
// location helpers use to reach their client's service.
package com.google.android.gms.internal;

import android.os.IInterface;

public interface lo<T extends IInterface> {

    /** checkConnected: throws IllegalStateException when the client is not connected. */
    void a();
}
