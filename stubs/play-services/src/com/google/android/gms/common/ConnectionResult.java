/*
 * Stand-in for Google Play services' ConnectionResult (the machines this app is built and tested on
 * have no Play services). Only the constant the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
