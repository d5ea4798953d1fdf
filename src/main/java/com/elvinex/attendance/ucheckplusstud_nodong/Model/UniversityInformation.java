/*
 * A lazily created singleton that stores the institution's details as strings in one preferences
 * file, each under its own key through get and set. The test beacon list is the one structured
 * value: setTestBeaconArr writes it as a JSON array string, and getTestBeaconArr rebuilds the
 * items from it.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvinex.attendance.ucheckplusstud_nodong.VO_TestBeaconInfo.TestBeaconItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The institution this app serves, kept in SharedPreferences. IntroActivity fills it from
 * CustomConst while it is empty; the university URL is where every request goes.
 */
public class UniversityInformation {
    /**
     * Created on the first getInstance call; getInstance is synchronized, so concurrent first
     * calls make one instance.
     */
    private static UniversityInformation sInstance;
    private final SharedPreferences mPref;

    private UniversityInformation(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences("university_information", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized UniversityInformation getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UniversityInformation(context);
        }
        return sInstance;
    }

    private String get(String key) {
        // A missing key, including one set to null, reads as "" and never as null.
        return mPref.getString(key, "");
    }

    private void set(String key, String value) {
        // apply saves in the background, but the new value is visible to get at once.
        mPref.edit().putString(key, value).apply();
    }

    public String getUniversityName() { return get("name"); }
    public void setUniversityName(String name) { set("name", name); }

    public String getUniversityEName() { return get("e_name"); }
    public void setUniversityEName(String eName) { set("e_name", eName); }

    public String getUniversityCode() { return get("code"); }
    public void setUniversityCode(String code) { set("code", code); }

    public String getUniversityUrl() { return get("url"); }
    public void setUniversityUrl(String url) { set("url", url); }

    public String getUniversityContacts() { return get("contacts"); }
    public void setUniversityContacts(String contacts) { set("contacts", contacts); }

    public String getAuthcodeUseYN() { return get("authcode_use_yn"); }
    public void setAuthcodeUseYN(String yn) { set("authcode_use_yn", yn); }

    public String getUniversityMobileOpenYn() { return get("mobile_open_yn"); }
    public void setUniversityMobileOpenYn(String yn) { set("mobile_open_yn", yn); }

    /** The test beacons that getInfo sent, for the beacon signal check. */
    public ArrayList<TestBeaconItem> getTestBeaconArr() {
        ArrayList<TestBeaconItem> beacons = new ArrayList<>();
        JSONArray array;
        try {
            // With nothing stored, the "[]" default gives an empty list; stored text that is not a
            // JSON array also returns an empty list.
            array = new JSONArray(mPref.getString("test_beacons", "[]"));
        } catch (Exception e) {
            return beacons;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            TestBeaconItem item = new TestBeaconItem();
            // A field absent from a stored entry becomes "".
            item.ap_type = o.optString("ap_type");
            item.local_address = o.optString("local_address");
            item.mac_address = o.optString("mac_address");
            beacons.add(item);
        }
        return beacons;
    }

    public void setTestBeaconArr(ArrayList<TestBeaconItem> beacons) {
        JSONArray array = new JSONArray();
        try {
            for (TestBeaconItem item : beacons) {
                // Each item becomes an object with the three fields; a null field is left out by
                // put and so reads back as "" in getTestBeaconArr.
                array.put(new JSONObject().put("ap_type", item.ap_type).put("local_address", item.local_address).put("mac_address", item.mac_address));
            }
        } catch (Exception e) {
            // On a JSON error nothing is written, and the previously stored list stays.
            return;
        }
        set("test_beacons", array.toString());
    }
}
