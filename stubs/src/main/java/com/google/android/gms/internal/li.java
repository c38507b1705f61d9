// Stand-in for Google Play services' LocationClientHelper (shrunk name internal.li). Its work goes to
// Android's LocationManager: the last known location, and location updates forwarded to the
// client's listeners.
package com.google.android.gms.internal;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Map;

final class li {

    private final Context context;
    private final lo<lf> serviceProvider;
    private final Map<com.google.android.gms.location.LocationListener, LocationListener> listeners = new HashMap<com.google.android.gms.location.LocationListener, LocationListener>();

    li(Context context, lo<lf> serviceProvider) {
        this.context = context;
        this.serviceProvider = serviceProvider;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** getLastLocation: the newest last known location of the enabled providers. */
    final Location a() {
        serviceProvider.a();
        LocationManager manager = manager();
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime()))
                newest = location;
        }
        return newest;
    }

    /** requestLocationUpdates: GPS for high accuracy, the network otherwise, or the best enabled one. */
    final synchronized void a(LocationRequest request, final com.google.android.gms.location.LocationListener listener) {
        serviceProvider.a();
        LocationManager manager = manager();
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!manager.isProviderEnabled(provider)) {
            String best = manager.getBestProvider(new Criteria(), true);
            if (best != null)
                provider = best;
        }
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        LocationListener previous = listeners.put(listener, forward);
        if (previous != null)
            manager.removeUpdates(previous);
        manager.requestLocationUpdates(provider, request.getInterval(), 0f, forward, Looper.getMainLooper());
    }

    /** removeLocationUpdates. */
    final synchronized void a(com.google.android.gms.location.LocationListener listener) {
        serviceProvider.a();
        LocationListener forward = listeners.remove(listener);
        if (forward != null)
            manager().removeUpdates(forward);
    }

    /** removeAllListeners, on disconnect. */
    final synchronized void b() {
        LocationManager manager = manager();
        for (LocationListener forward : listeners.values())
            manager.removeUpdates(forward);
        listeners.clear();
    }

    /** Turns mock mode off on disconnect; this stand-in never turns it on, so there is nothing to undo. */
    final void c() {
    }
}
