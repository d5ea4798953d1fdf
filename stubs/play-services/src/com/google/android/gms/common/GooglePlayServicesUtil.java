/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (no Play services on these machines).
 * There is no Play services app to repair, so the error notification only goes to the log.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

public class GooglePlayServicesUtil {
    public static void showErrorNotification(int errorCode, Context context) {
        Log.w("GooglePlayServices", "Google Play services error " + errorCode);
    }
}
