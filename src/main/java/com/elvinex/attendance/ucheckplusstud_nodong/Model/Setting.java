package com.elvinex.attendance.ucheckplusstud_nodong.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device-wide settings of the app, kept in SharedPreferences.
 */
public class Setting {
    private static Setting sInstance;
    private final Context mContext;
    private final SharedPreferences mPref;

    private Setting(Context context) {
        mContext = context.getApplicationContext();
        mPref = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public static synchronized Setting getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Setting(context);
        }
        return sInstance;
    }

    /**
     * The device id sent with login and every request. It is taken once from Settings.Secure
     * (or made up when the device gives none) and kept, so it never changes for this install.
     */
    public synchronized String getAndroidID() {
        String androidId = mPref.getString("android_id", "");
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                androidId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            }
            mPref.edit().putString("android_id", androidId).apply();
        }
        return androidId;
    }

    public String getLastUpdateDate() {
        return mPref.getString("last_update_date", "");
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        mPref.edit().putString("last_update_date", lastUpdateDate).apply();
    }

    public boolean getNeedDBUpgrade() {
        return mPref.getBoolean("need_db_upgrade", false);
    }

    public void setNeedDBUpgrade(boolean needDBUpgrade) {
        mPref.edit().putBoolean("need_db_upgrade", needDBUpgrade).apply();
    }

    public String getNeedVoiceYN() {
        return mPref.getString("need_voice_yn", "");
    }

    public void setNeedVoiceYN(String needVoiceYN) {
        mPref.edit().putString("need_voice_yn", needVoiceYN).apply();
    }

    /**
     * Whether Bluetooth was on before the app turned it on; true until IntroActivity records it.
     */
    public boolean getLastBluetoothState() {
        return mPref.getBoolean("last_bluetooth_state", true);
    }

    public void setLastBluetoothState(boolean enabled) {
        mPref.edit().putBoolean("last_bluetooth_state", enabled).apply();
    }
}
