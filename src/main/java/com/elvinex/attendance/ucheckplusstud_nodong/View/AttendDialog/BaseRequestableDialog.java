/*
 * Base dialog for dialogs that send Volley requests, giving each one the same request queue and a
 * common retry policy. It offers two helpers. One wipes stored login data and restarts the task at
 * the registration screen when the server rejects the token. The other shows a simple alert that
 * can optionally finish the calling activity when confirmed.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.View.AttendDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;

public class BaseRequestableDialog extends Dialog {
    /**
     * Static so it outlives any single dialog. It is built lazily from the application context, so
     * it does not hold a reference to an activity.
     */
    private static RequestQueue sRequestQueue;
    protected RequestQueue mRequestQueue;
    protected RetryPolicy mPolicy;
    /**
     * Timeout in milliseconds: 10 * 1000 = 10000, or ten seconds.
     */
    protected final int SOCKET_TIMEOUT = 10 * 1000;

    public BaseRequestableDialog(Context context) {
        super(context);
        // Every dialog shares one Volley queue, so opening dialogs starts no more dispatcher threads.
        if (sRequestQueue == null) sRequestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        mRequestQueue = sRequestQueue;
        // Volley's DefaultRetryPolicy with one retry and a multiplier of 1.0. The first attempt
        // waits 10000 ms, and the retry waits 10000 + 10000 * 1.0 = 20000 ms.
        mPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1.0f);
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public RetryPolicy getRequestPolicy() {
        return mPolicy;
    }

    /**
     * Clears the saved user data and the last update date before navigating, so the registration
     * screen starts from an empty state. The given activity launches the intent.
     */
    protected void tokenInvalidProc(Activity activity) {
        UserInformation.getInstance(getContext()).clearData();
        Setting.getInstance(getContext()).setLastUpdateDate(null);
        Intent intent = new Intent(getContext(), RegistStudActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing back stack, so the user cannot go
        // back to screens that assumed a valid login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        dismiss();
    }

    /**
     * The dialog's own context builds the alert. The passed context is used only for the button
     * text and, when isFinish is true, to finish it if it is an Activity.
     */
    protected void showAlertDialog(final Context context, String title, String content, final boolean isFinish) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(title);
            builder.setMessage(content);
            // A finishing alert cannot be dismissed by back or outside touch, so the user must
            // press confirm, which runs the finish.
            builder.setCancelable(!isFinish);
            builder.setPositiveButton(context.getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isFinish && context instanceof Activity) {
                        ((Activity)context).finish();
                    }
                }
            });

            builder.show();
        } catch (Exception e) {
            // Any exception from building or showing the alert is logged and swallowed, so a
            // failed alert never crashes the caller.
            ULog.e("다이얼로그를 표시할 수 없습니다 : " + e.getMessage());
        }
    }
}
