// Stand-in for Google Play services' IGoogleLocationManagerService (shrunk name internal.lf).
// Only the type is used.
package com.google.android.gms.internal;

import android.os.IInterface;

public interface lf extends IInterface {
}
