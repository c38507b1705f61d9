// Stand-in for Google Play services' LocationRequest (Play services 4.4), with the shrunk setter names
// the code calls: a() = create, a(int) = setPriority, b() = setInterval, c() = setFastestInterval (the
// two interval setters take their constant values with them).
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 60 * 60 * 1000;
    private long fastestInterval = 10 * 60 * 1000;

    public static LocationRequest a() {
        return new LocationRequest();
    }

    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** Desired interval between updates: 5 s. */
    public LocationRequest b() {
        interval = 5000;
        return this;
    }

    /** Fastest interval the client accepts updates at: 1 s. */
    public LocationRequest c() {
        fastestInterval = 1000;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getInterval() {
        return interval;
    }
}
