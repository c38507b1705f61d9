// Stand-in for Google Play services' IGoogleLocationManagerService.Stub (shrunk name internal.lg):
// asInterface, the local service object a binder holds under the service's descriptor.
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;

public final class lg {

    private static final String DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService";

    private lg() {
    }

    public static lf a(IBinder binder) {
        if (binder == null)
            return null;
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof lf ? (lf) local : null;
    }
}
