/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsStates: the
 * location settings a resolution screen reports back in its result Intent.
 */
package com.google.android.gms.location;

import android.content.Intent;

public class LocationSettingsStates {

    private LocationSettingsStates() {
    }

    /**
     * The resolution here is the system's location settings screen, which reports no states, so
     * there are none to read from any Intent (null included).
     */
    public static LocationSettingsStates fromIntent(Intent intent) {
        return null;
    }
}
