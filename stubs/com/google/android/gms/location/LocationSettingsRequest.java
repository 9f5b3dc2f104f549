/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest: the
 * requests whose settings SettingsApi.checkLocationSettings checks. The check reads the device's
 * providers, which serve every request alike, so the requests themselves aren't kept.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
