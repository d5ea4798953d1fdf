/*
 * A lazily created singleton holding the logged-in student's data as strings in one preferences
 * file, plus per-day fingerprint failure counts stored as ints. Every string getter gives "" for a
 * missing key, and clearData empties the whole file at once.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in student, kept in SharedPreferences. clearData logs the user out.
 */
public class UserInformation {
    private static UserInformation sInstance;
    private final SharedPreferences mPref;

    private UserInformation(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences("user_information", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used, and from it only the application context is kept.
     */
    public static synchronized UserInformation getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserInformation(context);
        }
        return sInstance;
    }

    /**
     * Removes every key in the file, including the accepted push token, the hidden-notice list and
     * all fingerprint counts; afterwards getters give "" and counts give "0".
     */
    public void clearData() {
        mPref.edit().clear().apply();
    }

    private String get(String key) {
        return mPref.getString(key, "");
    }

    private void set(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public String getToken() { return get("token"); }
    public void setToken(String token) { set("token", token); }

    /** The login id. */
    public String getUserID() { return get("user_id"); }
    public void setUserID(String userID) { set("user_id", userID); }

    public String getStudentName() { return get("student_name"); }
    public void setStudentName(String studentName) { set("student_name", studentName); }

    /** The student number. */
    public String getsNumber() { return get("s_number"); }
    public void setsNumber(String sNumber) { set("s_number", sNumber); }

    public String getUserDeptCd() { return get("dept_cd"); }
    public void setUserDeptCd(String deptCd) { set("dept_cd", deptCd); }

    public String getUserDeptNm() { return get("dept_nm"); }
    public void setUserDeptNm(String deptNm) { set("dept_nm", deptNm); }

    public String getUserBitmapBase64() { return get("bitmap_base64"); }
    public void setUserBitmapBase64(String base64) { set("bitmap_base64", base64); }

    public String getCarrierCheck() { return get("carrier_check"); }
    public void setCarrierCheck(String carrierCheck) { set("carrier_check", carrierCheck); }

    public String getNewUnivVersionUserYN() { return get("new_univ_version_user_yn"); }
    public void setNewUnivVersionUserYN(String yn) { set("new_univ_version_user_yn", yn); }

    /**
     * Read-only here; with nothing stored it is "".
     */
    public String getLockPassword() { return get("lock_password"); }

    /** The device token the server last accepted for this user. */
    public String getServerSavedGCMRegistrationToken() { return get("gcm_token"); }
    public void setServerSavedGCMRegistrationToken(String token) { set("gcm_token", token); }

    /** Numbers of the global notices the user asked not to see again, comma-separated. */
    public String getNoMoreGlobalNotifyNo() { return get("no_more_global_notify_no"); }

    /**
     * Appends the number and a comma with no duplicate check: "" then 12 then 15 gives "12,15,",
     * and adding 12 again gives "12,15,12,".
     */
    public void addNoMoreGlobalNotifyNo(String notifyNo) {
        set("no_more_global_notify_no", getNoMoreGlobalNotifyNo() + notifyNo + ",");
    }

    /** Failed fingerprint checks on the given day (yyyyMMdd), as a number string. */
    public String getFingerprintFailedCount(String date) {
        // Each day has its own int key; a day with no failures gives "0".
        return String.valueOf(mPref.getInt("fingerprint_failed_" + date, 0));
    }

    public void addFingerprintFailedCount(String date) {
        // The first failure of a day turns "0" into 1, and the counts of other days stay stored
        // under their own keys.
        mPref.edit().putInt("fingerprint_failed_" + date, Integer.parseInt(getFingerprintFailedCount(date)) + 1).apply();
    }
}
