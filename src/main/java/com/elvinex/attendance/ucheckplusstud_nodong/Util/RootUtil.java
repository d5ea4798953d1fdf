package com.elvinex.attendance.ucheckplusstud_nodong.Util;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the Android device is rooted: a test-keys build, or an su binary in one of
 * Android's system paths.
 */
public class RootUtil {
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    };

    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
