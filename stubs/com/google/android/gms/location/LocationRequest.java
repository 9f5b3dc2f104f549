/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: how often
 * and how precisely locations are wanted. The interval becomes LocationManager's minimum time.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * LocationManager has no fastest interval: locations come at most once per interval.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /**
     * Every provider is asked whatever the priority (see FusedLocationProviderApi).
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
