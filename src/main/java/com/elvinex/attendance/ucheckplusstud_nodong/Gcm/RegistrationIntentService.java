/*
 * Runs on the IntentService worker thread each time a token refresh starts it. It fetches the
 * current Firebase token, passes it to sendRegistrationToServer, and records failures in the
 * SENT_TOKEN_TO_SERVER preference. Whatever the outcome, it then sends a local
 * REGISTRATION_COMPLETE broadcast so listeners can react once the attempt is over.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.elvinex.attendance.ucheckplusstud_nodong.Gcm.task.GCMSendTask;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token = null;

        try {
            token = FirebaseInstanceId.getInstance().getToken();
            sendRegistrationToServer(token);
        } catch (Exception e) {
            ULog.e("onHandleIntent: Failed to complete token refresh : " + e.getMessage());
            // Any exception while fetching or sending marks the token as not sent, so anything
            // reading the flag later sees the attempt as unfinished.
            sharedPreferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Sent after both success and failure; receivers must read the preference flag to learn
        // which happened.
        Intent registrationComplete = new Intent(GCMPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the registration token to the university server unless it was already sent.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        ULog.i("[수신된 GCM 토큰] ; " + token);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        String url = UniversityInformation.getInstance(this).getUniversityUrl();
        String id = UserInformation.getInstance(this).getUserID();
        String loginToken = UserInformation.getInstance(this).getToken();
        String gcm_token = UserInformation.getInstance(this).getServerSavedGCMRegistrationToken();

        // The server URL, the user id, the login token and the new token must all be non-empty; if
        // any is missing, nothing is sent and the flag is set false.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(id) || TextUtils.isEmpty(loginToken) || TextUtils.isEmpty(token)) {
            sharedPreferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        } else {
            // If the new token equals the one recorded as already saved on the server, it is not
            // resent and the flag is set true. Otherwise GCMSendTask sends it along with the login
            // token, and this method leaves the flag unchanged on that path.
            if (token.equals(gcm_token)) {
                ULog.i("GCM ID가 이미 전송된 것이므로 재전송 하지 않는다 : " + gcm_token);
                sharedPreferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, true).apply();
            } else {
                new GCMSendTask(this).sendGCMToken(url, loginToken, token, this);
                ULog.i("GCM ID 전송시도, gcm_id : " + token);
            }
            return;
        }
    }
}
