/*
 * Stand-in for Firebase's FirebaseInstanceId (Firebase Cloud Messaging is a cloud service these
 * machines cannot reach). It hands out a random device token, new in each process and on each token
 * refresh (FirebaseInstanceIdService starting).
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String mToken = newToken();

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return mToken;
    }

    void refreshToken() {
        mToken = newToken();
    }
}
