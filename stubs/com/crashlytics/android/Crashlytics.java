/*
 * Stand-in for Crashlytics' com.crashlytics.android.Crashlytics. There is no crash reporting
 * service here: a logged exception is written to the log (tag "Crashlytics") with its stack trace.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }
}
