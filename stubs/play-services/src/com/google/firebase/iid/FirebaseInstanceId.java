/*
 * Stand-in for Firebase's FirebaseInstanceId (Firebase Cloud Messaging is a cloud service these
 * machines cannot reach). It hands out one random device token for the life of the install's process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String mToken = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return mToken;
    }
}
