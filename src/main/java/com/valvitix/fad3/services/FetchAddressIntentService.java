/*
 * Turns a location into a postal address on the IntentService worker thread. The location and a
 * ResultReceiver arrive as intent extras. The geocoder is asked for at most one address, and the
 * outcome goes back to the receiver. Code 0 carries the address lines joined by the line
 * separator. Code 1 carries an empty message when no address is found or the lookup fails.
 */
package com.valvitix.fad3.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Set from the intent before geocoding, so every result delivery has a target.
     */
    protected ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String errorMessage = "";

        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra(
                "com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA");
        List<Address> addresses = null;

        // Uses the device's default locale for the returned address text.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        mReceiver = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER");

        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // get just a single address
                    1);
        } catch (IOException | IllegalArgumentException e) {
            // network or other I/O problems leave the addresses empty
        }

        // A null or empty result covers both a failed lookup and a place with no known address.
        if (addresses == null || addresses.size() == 0) {
            deliverResultToReceiver(1, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // The bound is inclusive, so a maximum index of 0 yields one line.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }

            deliverResultToReceiver(0,
                    TextUtils.join(System.getProperty("line.separator"),
                            addressFragments));
        }
    }

    /**
     * The message is stored under the result-data key, with the result code passed alongside it.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY", message);
        mReceiver.send(resultCode, bundle);
    }
}
