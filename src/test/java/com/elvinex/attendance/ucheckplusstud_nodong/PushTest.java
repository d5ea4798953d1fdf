/*
 * Checks the app's push handling against the test server. The device token is sent once after
 * login, not again while unchanged, and again after a refresh. A push is acknowledged with
 * ackPush.do and makes the list download again; it is then shown in an in-app dialog when the app
 * is in front, or as a notification when it is not. Registration runs by taking the started
 * RegistrationIntentService intent and handling it, and a push arrives by starting
 * MyFirebaseMessagingService with a push's extras. appInFront sets the one running process's
 * importance to put the app in front or behind.
 */
package com.elvinex.attendance.ucheckplusstud_nodong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusstud_nodong.Activity.PushAlertDialogActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.PushProcessSelectActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Gcm.GCMPreferences;
import com.elvinex.attendance.ucheckplusstud_nodong.Gcm.MyFirebaseInstanceIDService;
import com.elvinex.attendance.ucheckplusstud_nodong.Gcm.MyFirebaseMessagingService;
import com.elvinex.attendance.ucheckplusstud_nodong.Gcm.RegistrationIntentService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class PushTest extends AppTestBase {
    /**
     * The push body ends with this link, and both the dialog and the notification's chooser are
     * expected to offer it.
     */
    private static final String LINK = "https://attend.example/notice/7";

    private boolean sentFlag() {
        // False until the app marks the token as sent, which is what the first registration is
        // awaited by.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false);
    }

    /** Runs the registration service that was started last. */
    private void runRegistration() {
        // Robolectric records started services without running them, so the intent is taken here,
        // checked to be the registration service and handled in the test thread.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
    }

    @Test
    public void deviceTokenGoesToServerOnceAndAgainAfterARefresh() throws Exception {
        logIn("student1", "abcd1234!");
        startApp();
        runRegistration();
        waitFor(this::sentFlag);

        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        // setGcmId.do stored the same token on the account, and the request carried student1's
        // login token.
        assertEquals(deviceToken, server.account("student1").gcmId);
        assertEquals(server.tokenOf("student1"), server.requests("setGcmId.do").get(0).get("token"));

        // Registration again with the token the server holds sends nothing.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        idle();
        // Still one request: a token the server already holds is not sent again.
        assertEquals(1, server.requests("setGcmId.do").size());

        // A token refresh sends the new token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        runRegistration();
        waitFor(() -> server.requests("setGcmId.do").size() == 2);
        // The token really changed, so the second request cannot be a repeat of the first.
        assertNotEquals(deviceToken, FirebaseInstanceId.getInstance().getToken());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.requests("setGcmId.do").get(1).get("gcm_id"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.account("student1").gcmId);
    }

    /** Records lecture 105's attendance at the server from elsewhere, with its auth code. */
    private void attendElsewhere() throws Exception {
        // The auth-code path needs no memo or beacon, only lecture 105's code. The record
        // therefore changes at the server while the phone still shows the old state, until a push
        // makes it download again.
        post("attendCheck.do", "lno=105&cno=1&attend_request_type=1&auth_code=4821&locale=ko&token=" + server.tokenOf("student1"));
        // 1 is present, as opposed to 2 for late.
        assertEquals(1, server.attendance("20230001", 105, 1).attend);
    }

    private void appInFront(boolean front) {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        // Foreground puts the app in front; cached stands for an app in the background.
        app.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
    }

    private void push(String notifyNo) {
        // notify_no is a data field and the gcm.notification keys give the title and body. The
        // code asks for the refresh_attendance_list action, which the test expects to cause a
        // second getInfo.
        Intent push = new Intent(context, MyFirebaseMessagingService.class).putExtra("notify_no", notifyNo)
                .putExtra("gcm.notification.title", "휴강 안내").putExtra("gcm.notification.body", "내일 휴강합니다. " + LINK)
                .putExtra("gcm.notification.code", "<% custom_action : refresh_attendance_list %>");
        // The service's start command passes the intent on to onMessageReceived within this call;
        // the network work that follows is awaited with waitFor.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    /** Clicks the button with this text in the activity and returns the activity it started. */
    private static Intent click(Activity activity, String text) {
        LinearLayout buttons = activity.findViewById(R.id.push_button_ll);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Every button with that text is clicked, not just the first.
            if (text.equals(((Button) buttons.getChildAt(i)).getText().toString())) buttons.getChildAt(i).performClick();
        }
        // Null when the click started nothing, as with the close button.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pushIsAcknowledgedThenShownInFrontOrNotifiedBehind() throws Exception {
        logIn("student1", "abcd1234!");
        Activity attendance = startApp();
        // The first download must be in and the list filled, so the push's download is the second
        // getInfo.
        waitFor(() -> server.requests("getInfo.json").size() == 1 && ((ListView) attendance.findViewById(R.id.attendance_check_list)).getCount() > 0);
        attendElsewhere();

        appInFront(true);
        push("7");
        // The push must cause both the acknowledgement and a fresh download.
        waitFor(() -> server.requests("ackPush.do").size() == 1 && server.requests("getInfo.json").size() == 2);
        // 105 now shows present, taken from the server record made by attendElsewhere.
        waitFor(() -> stateOf(row(attendance, 105)).equals("출석: 출석 / 중간체크: - / 퇴실: -"));
        assertEquals("7", server.requests("ackPush.do").get(0).get("notify_no"));
        // The acknowledgement names the push by notify_no and the device by its current token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.requests("ackPush.do").get(0).get("gcm_id"));
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushAlertDialogActivity.class.getName(), shown.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(PushAlertDialogActivity.class, shown).setup().get();
        // One line per text: title, body, a button for the link found in the body, and the close
        // button.
        assertEquals("휴강 안내\n내일 휴강합니다. " + LINK + "\n" + LINK + "\n닫기\n", texts(dialog.findViewById(android.R.id.content)));
        // The link button starts an intent whose data is the link.
        assertEquals(LINK, click(dialog, LINK).getDataString());
        click(dialog, "닫기");
        assertTrue(dialog.isFinishing());

        appInFront(false);
        push("8");
        waitFor(() -> server.requests("ackPush.do").size() == 2);
        // The only notification, as the first push went to a dialog.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("내일 휴강합니다. " + LINK, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Tapping the notification opens PushProcessSelectActivity with the body's links in its
        // URLS extra.
        Intent select = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushProcessSelectActivity.class.getName(), select.getComponent().getClassName());
        assertArrayEquals(new String[]{LINK}, select.getStringArrayExtra("URLS"));
        Activity chooser = Robolectric.buildActivity(PushProcessSelectActivity.class, select).setup().get();
        assertEquals(LINK, click(chooser, LINK).getDataString());
        // Choosing a link also closes the chooser.
        assertTrue(chooser.isFinishing());
    }
}
