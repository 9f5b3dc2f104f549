/*
 * Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi,
 * handing on to android.location.LocationManager: the last location is the newest one any
 * provider knows, and location updates are asked of every provider (except the passive one) and
 * forwarded to the Play services listener on the main thread.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    /** The LocationManager listeners that forward to each Play services listener. */
    private final Map<LocationListener, List<android.location.LocationListener>> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last known location of the device's providers, or null when none is known, the
     * client is null or the location permission is missing.
     */
    public Location getLastLocation(GoogleApiClient client) {
        if (client == null) {
            return null;
        }
        LocationManager manager = manager(client);
        Location last = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return last;
    }

    /**
     * Asks each provider for updates at the request's interval; a listener asked again replaces
     * its earlier request.
     */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = manager(client);
        List<android.location.LocationListener> list = new ArrayList<>();
        for (String provider : manager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
            list.add(forwarder);
        }
        forwarders.put(listener, list);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        List<android.location.LocationListener> list = forwarders.remove(listener);
        if (list != null) {
            LocationManager manager = manager(client);
            for (android.location.LocationListener forwarder : list) {
                manager.removeUpdates(forwarder);
            }
        }
    }
}
