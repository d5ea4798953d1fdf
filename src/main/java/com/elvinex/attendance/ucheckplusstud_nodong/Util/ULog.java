package com.elvinex.attendance.ucheckplusstud_nodong.Util;

import android.util.Log;

/**
 * The app's log, written to android.util.Log under one tag.
 */
public class ULog {
    private static final String TAG = "Attendance";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
