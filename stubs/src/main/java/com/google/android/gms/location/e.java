// Stand-in for Google Play services' location LocationListener (shrunk name location.e).
package com.google.android.gms.location;

import android.location.Location;

public interface e {

    /** onLocationChanged. */
    void a(Location location);
}
