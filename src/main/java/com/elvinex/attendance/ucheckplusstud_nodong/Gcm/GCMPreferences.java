/*
 * Names the registration-finished broadcast action and the sent-token preference flag key.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Gcm;

public class GCMPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
