/*
 * Checks that the app turns devices away at start. A phone with no SIM operator is refused, with
 * no getInfo download, while the account's carrier check and the institution's mobile-open flag
 * are both Y. Once the stored carrier check is N, the same phone gets through to one getInfo. A
 * build tagged test-keys is refused as rooted. Each refusal is confirmed through its alert and
 * leaves the started screen finishing.
 */
package com.elvinex.attendance.ucheckplusstud_nodong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elvinex.attendance.ucheckplusstud_nodong.Custom.CustomConst;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class PhonePolicyTest extends AppTestBase {

    /** Clicks the positive button of the shown alert whose message starts with this text. */
    private static void confirm(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matches by prefix and takes the first such alert in the order shown. Dialogs that
            // are not AlertDialogs are skipped, and a longer message that starts with the text
            // also matches.
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage().toString().startsWith(message)) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                return;
            }
        }
        // Without a matching alert the test fails here instead of passing unnoticed.
        throw new AssertionError("no dialog: " + message);
    }

    @Test
    public void phoneWithoutSimIsBlockedOnlyWhenBothFlagsAreSet() throws Exception {
        server.account("student1").carrierCheck = "Y";
        logIn("student1", "abcd1234!");
        UniversityInformation.getInstance(context).setUniversityMobileOpenYn("Y");
        // An empty SIM operator is how the test presents a phone without a SIM.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("");

        Activity blocked = startApp();
        Thread.sleep(300); // a getInfo request, which refreshAll must not send, would be at the server by now
        assertTrue(server.requests("getInfo.json").isEmpty());
        confirm(context.getString(R.string.error_empty_device_not_allowed, CustomConst.CUSTOMER_NAME));
        assertTrue(blocked.isFinishing());

        // Only the stored carrier check changes, so the second start shows that with N the app
        // goes on to download the day list.
        UserInformation.getInstance(context).setCarrierCheck("N");
        startApp();
        waitFor(() -> server.requests("getInfo.json").size() == 1);
    }

    @Test
    public void rootedDeviceIsRefused() throws Exception {
        String tags = Build.TAGS;
        // Build.TAGS is a static field shared by every later test in this JVM, so the finally
        // block puts the old value back even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        try {
            logIn("student1", "abcd1234!");
            Activity screen = startApp();
            confirm(context.getString(R.string.device_is_rooted_error));
            assertTrue(screen.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        }
    }
}
