/*
 * Whenever Firebase refreshes the device token, starts RegistrationIntentService so it can send
 * the new token to the university server.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Gcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
