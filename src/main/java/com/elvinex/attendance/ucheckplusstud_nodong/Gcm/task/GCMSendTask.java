/*
 * Posts two form requests through one Volley queue: one registers the push device token together
 * with the login token, the other acknowledges a received push by its number. Registration records
 * its outcome in the default shared preferences as SENT_TOKEN_TO_SERVER and, on success, stores
 * the accepted token in UserInformation. The acknowledgement only logs its answer, and both
 * requests use the same retry policy.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Gcm.task;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvinex.attendance.ucheckplusstud_nodong.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusstud_nodong.Gcm.GCMPreferences;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the push device token to the university server, and acknowledges a received push.
 */
public class GCMSendTask {
    private RequestQueue mRequestQueue;
    private RetryPolicy mPolicy;

    public GCMSendTask(Context context) {
        // Built from the application context rather than the passed one; each GCMSendTask has its
        // own queue.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // 10-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        mPolicy = new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * On success (result 1) the device token is kept as the one the server holds and
     * SENT_TOKEN_TO_SERVER is set; any other answer or a failure clears the flag.
     */
    public void sendGCMToken(String url, final String loginToken, final String deviceToken, final Context context) {
        // The endpoint is appended directly to url, so url must end where the endpoint path
        // begins.
        StringRequest request = new StringRequest(Request.Method.POST, url + UrlDefine.REQ_SEND_PUSH_GCM_TOKEN, response -> {
            ULog.i("responseSendGCMToken : " + response);
            boolean sent = false;
            try {
                // Unparseable JSON is caught and leaves sent false, the same as any result other
                // than 1.
                sent = new JSONObject(response).optInt("result") == 1;
            } catch (Exception e) {
                ULog.e("GCM 토큰 전송 응답 오류 : " + e.getMessage());
            }
            if (sent) {
                UserInformation.getInstance(context).setServerSavedGCMRegistrationToken(deviceToken);
            }
            // Written on every answer, so a later refusal resets a flag that an earlier success
            // set.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, sent).apply();
        }, error -> {
            ULog.e("GCM 토큰 전송 실패 : " + error.getMessage());
            // Timeouts and network errors also clear the flag, after the retries the policy
            // allows.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", loginToken);
                params.put("gcm_id", deviceToken);
                return params;
            }
        };
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }

    /**
     * Fire-and-forget: neither the answer nor a failure changes any stored state.
     */
    public void responseGCMNotification(String url, final String notifyNo, final String deviceToken) {
        StringRequest request = new StringRequest(Request.Method.POST, url + UrlDefine.REQ_PUSH_RECEIVED_RESULT,
                response -> ULog.i("responsePushReceived : " + response),
                error -> ULog.e("푸시 수신 확인 전송 실패 : " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("notify_no", notifyNo);
                params.put("gcm_id", deviceToken);
                return params;
            }
        };
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }
}
