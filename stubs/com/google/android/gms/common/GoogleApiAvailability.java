/*
 * Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability. The
 * Play services device service isn't here; its location calls are handed on to the device's
 * android.location.LocationManager (see com.google.android.gms.location.LocationServices), so the
 * services count as available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The location calls are served by the device itself, so they are always available.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * No error can be mended by installing or updating anything here.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * A plain dialog naming the error code.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services: " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
