/*
 * Tracks the phone's call state from phone-state broadcasts in a static flag that other code in
 * the process can read. Only the off-hook state, where a call is active, sets the flag to true.
 */
package com.valvitix.fad3.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateReceiver extends BroadcastReceiver {

        public static final String TAG = "#PhoneStateReceiver";
        /**
         * Static, so one value is shared by every receiver instance and by readers that hold no
         * reference to the receiver.
         */
        public static boolean isCalling = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.i(TAG, "Receiver start");

                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                    isCalling = false;
                }
                else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                    isCalling = true;
                }
                else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                    isCalling = false;
                }

            } catch (Exception e) {
                // A broadcast without the state extra makes equals throw on null; it is caught
                // here and the flag keeps its last value.
                e.printStackTrace();
            }
        }
    }
