/*
 * Turns incoming Firebase push messages into either an in-app dialog or a system notification.
 * Both entry points, onMessageReceived and handleIntent, pull out a title, a body and an optional
 * notify_no. When notify_no, the device token and the university URL are all present, they report
 * receipt to the server through GCMSendTask, then hand off to sendNotification. That method asks
 * ForegroundCheckTask whether this app's process is in the foreground. If so it may run an
 * embedded command and opens PushAlertDialogActivity; otherwise it posts a notification that opens
 * PushProcessSelectActivity with the links found in the body.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Gcm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.PushAlertDialogActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.PushProcessSelectActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Gcm.task.GCMSendTask;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages without a notification part, or missing its title or body, are dropped here
        // before any acknowledgement is sent.
        if (null == remoteMessage || null == remoteMessage.getNotification() || null == remoteMessage.getNotification().getTitle() || null == remoteMessage.getNotification().getBody()) {
            return;
        }

        // The data payload is only consulted for notify_no; code is never filled in on this path,
        // so sendNotification receives null and skips its foreground command branch.
        Map<String, String> msg = remoteMessage.getData();
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();
        String notify_no = null;
        String code = null;

        if (null == msg || msg.size() <= 0) {
            // no data payload: notify_no stays null
        } else {
            notify_no = msg.get("notify_no");
        }

        String strDeviceToken = FirebaseInstanceId.getInstance().getToken();
        String strServerUrl = UniversityInformation.getInstance(this).getUniversityUrl();
        // Receipt is reported only when all three values are non-empty; a missing token or an
        // unset university URL skips the acknowledgement, but the notification is still shown.
        if (!TextUtils.isEmpty(strDeviceToken) && !TextUtils.isEmpty(strServerUrl) && !TextUtils.isEmpty(notify_no)) {
            new GCMSendTask(this).responseGCMNotification(strServerUrl, notify_no, strDeviceToken);
        }
        sendNotification(title, body, code);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Reads the message straight from the intent extras, using the gcm.notification.* keys for
        // title, body and code, without calling the superclass, then follows the same
        // acknowledge-then-notify order as onMessageReceived.
        if (null != intent) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                String title = extras.getString("gcm.notification.title");
                String body = extras.getString("gcm.notification.body");
                String code = extras.getString("gcm.notification.code");
                String notify_no = extras.getString("notify_no");

                ULog.e("번들 : " + extras.toString());

                // Fallback for data-only messages: if either title or body is empty, both are
                // replaced from the JSON in the data extra. For example, {"title":"A"} gives title
                // "A" and body "", since optString returns an empty string for a missing key. A
                // parse failure is only logged and leaves the extras values in place, because the
                // constructor throws before either is assigned.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(body)) {
                    try {
                        String strJson = extras.getString("data");
                        if (!TextUtils.isEmpty(strJson)) {
                            JSONObject dataJson = new JSONObject(extras.getString("data"));
                            title = dataJson.optString("title");
                            body = dataJson.optString("body");
                        }
                    } catch (Exception e) {
                        ULog.e("data parse failed, bundle : " + e.getMessage());
                    }
                }

                ULog.e("타이틀 : " + title);
                ULog.e("바디 : " + body);
                ULog.e("코드 : " + code);


                // Only messages carrying notify_no are acknowledged; unlike onMessageReceived,
                // this path can pass a non-null code on to sendNotification.
                if (!TextUtils.isEmpty(notify_no)) {
                    String strDeviceToken = FirebaseInstanceId.getInstance().getToken();
                    String strServerUrl = UniversityInformation.getInstance(this).getUniversityUrl();
                    if (!TextUtils.isEmpty(strDeviceToken) && !TextUtils.isEmpty(strServerUrl) && !TextUtils.isEmpty(notify_no)) {
                        new GCMSendTask(this).responseGCMNotification(strServerUrl, notify_no, strDeviceToken);
                    }
                }

                sendNotification(title, body, code);
            }
        }
    }

    /**
     * APP이 포그라운드 상태에서 띄우는 Notification
     */
    private void showForegroundPush(String[] links, String title, String body) {
        // Does nothing when title or body is empty. The dialog activity receives the title, the
        // message and the extracted links; sending the PendingIntent at once launches it from this
        // service context, and a failed send is only logged.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
            Intent intent = new Intent(this, PushAlertDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("TITLE", title);
            intent.putExtra("MESSAGE", body);
            intent.putExtra("URLS", links);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (Exception e) {
                ULog.e("[오류] 다이얼로그 액티비티 이동 실패");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void sendNotification(String title, String body, String code) {
        // Links are extracted from the body once and passed to both the dialog and the
        // notification intent.
        String[] links = CommonUtil.extractLinks(body);

        boolean isForeground;
        try {
            // execute(...).get() blocks this thread until the background check finishes; any
            // failure, including interruption, counts as background, so a notification is posted
            // instead of the dialog.
            isForeground = new ForegroundCheckTask().execute(this).get();
        } catch (Exception e) {
            ULog.e("[오류] foregroundCheck 실패");
            isForeground = false;
        }
        ULog.e("foreground : " + isForeground);

        if (isForeground) {
            // Command format: code wrapped in <% and %>, with a name and an argument separated by
            // a colon. For example, "<% custom_action : refresh_attendance_list %>" has its
            // markers stripped, is split on ':' and loses every space, giving "custom_action" and
            // "refresh_attendance_list", which refreshes the attendance list before the dialog is
            // shown. Every foreground branch ends by showing the dialog, whatever the code holds.
            if (!TextUtils.isEmpty(code) && code.contains("<%") && code.contains("%>")) {
                code = code.replace("<%", "").replace("%>", "");

                String[] command = code.split(":");
                if (command.length >= 2) {
                    for (int i = 0; i < command.length; i++) {
                        command[i] = command[i].replace(" ", "");
                        ULog.e("command : " + command[i]);
                    }

                    if ("custom_action".equals(command[0])) {
                        if ("refresh_attendance_list".equals(command[1])) {
                            AttendanceCheckActivity.updateActivity(getApplicationContext());
                        }
                        showForegroundPush(links, title, body);
                    } else {
                        //지정된 포맷이 아닐시
                        //출석부 업데이트 X, 푸시 Dialog O
                        showForegroundPush(links, title, body);
                    }
                } else {
                    showForegroundPush(links, title, body);
                }
            } else {
                showForegroundPush(links, title, body);
            }
            // The foreground path never posts a system notification.
            return;
        }

        // In the background, a body holding both the <% and %> markers produces no notification at
        // all.
        if (!TextUtils.isEmpty(body) && body.contains("<%") && body.contains("%>")) {
            //DO NOTHING
        } else {
            // Nothing is posted when both title and body are empty; either one alone is enough to
            // proceed.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
                return;
            } else {
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                Notification.Builder notificationBuilder = new Notification.Builder(this);

                // From Android O a notification needs a channel, so the builder is recreated with
                // the channel id from resources and the channel is registered on every call;
                // creating an existing channel id again does not add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ULog.e("Android Oreo 이상");
                    String channelId = getString(R.string.channel_id);
                    CharSequence channelName = getString(R.string.channel_name);
                    String channelDescription = getString(R.string.channel_desc);

                    notificationBuilder = new Notification.Builder(getApplicationContext(), channelId);

                    NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription(channelDescription);
                    channel.enableLights(true);
                    channel.setLightColor(Color.GREEN);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{100, 200, 100, 200});
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                    notificationManager.createNotificationChannel(channel);
                    notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(body));
                } else {
                    ULog.e("Android Oreo 미만");
                    // Before O there is no channel, and the body is shown as the inbox summary
                    // instead of big text.
                    notificationBuilder.setStyle(new Notification.InboxStyle().setSummaryText(body));
                }

                notificationBuilder.setSmallIcon(R.drawable.ucheck_plus_notification);

                Intent intent = new Intent(this, PushProcessSelectActivity.class);
                intent.putExtra("URLS", links);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                if (!TextUtils.isEmpty(body)) {
                    notificationBuilder.setContentText(body);
                }

                notificationBuilder.setColor(Color.TRANSPARENT);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setTicker(title);
                notificationBuilder.setOnlyAlertOnce(false);
                notificationBuilder.setUsesChronometer(false);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSound(defaultSoundUri);
                notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                // Request code 0 with FLAG_UPDATE_CURRENT means a pending intent left from an
                // earlier notification is reused, carrying this message's links.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));

                // Every notification uses id 0, so a new one replaces the previous notification
                // rather than stacking beside it.
                notificationManager.notify(0, notificationBuilder.build());
            }
        }
    }

    /**
     * Checks foreground state off the calling thread; sendNotification runs it once per message
     * and reads its result synchronously.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list is treated as background.
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The app counts as foreground only when a process whose name exactly equals the
                // package name has IMPORTANCE_FOREGROUND; a process with any other name does not
                // match.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }
}
