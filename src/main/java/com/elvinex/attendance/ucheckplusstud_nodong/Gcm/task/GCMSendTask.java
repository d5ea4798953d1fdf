package com.elvinex.attendance.ucheckplusstud_nodong.Gcm.task;

import android.content.Context;

// SKELETON: to be implemented
public class GCMSendTask {
    public GCMSendTask(Context context) { }
    public void sendGCMToken(String url, String loginToken, String deviceToken, Context context) { }
    public void responseGCMNotification(String url, String notifyNo, String deviceToken) { }
}
