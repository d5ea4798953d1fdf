/*
 * Checks the attendance list screen against the test server. The main test builds today's list
 * from getInfo and checks which lecture is open, the model sent in Base64, the department bar and
 * the global notice. It then checks a manual refresh and its 30 s limit. The other tests cover an
 * essential update, an unreachable server with ignore, retry and close, and a login from another
 * device. Each test logs in, starts the app and waits, since downloads finish after startApp
 * returns.
 */
package com.elvinex.attendance.ucheckplusstud_nodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_nodong.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.AttendanceLectureItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

public class TodayListTest extends AppTestBase {

    @Test
    public void todaysLecturesFromGetInfoWithNearestOpenNoticeAndThrottledRefresh() throws Exception {
        logIn("student1", "abcd1234!");
        // Lectures of other weekdays are moved out of the way, so 106 is the last that has started.
        server.setLectureTimes(201, 1, "23:58", "23:59");
        server.setLectureTimes(202, 1, "23:58", "23:59");
        // A long model name wraps in Base64.DEFAULT, and its Base64 holds a "/".
        String model = "Galaxy Tab S9 FE 5G Wi-Fi + LTE edition SM-X516B (2023) ???";
        ShadowBuild.setModel(model);
        Activity activity = startApp();
        assertTrue(activity instanceof AttendanceCheckActivity);
        ListView list = activity.findViewById(R.id.attendance_check_list);
        // Waits for the download; until then the adapter is null or empty.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // The last lecture that has started (106, sorted by start time and number) is the open one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AttendanceLectureItem item = (AttendanceLectureItem) list.getAdapter().getItem(i);
            View row = list.getAdapter().getView(i, null, list);
            // Exactly one item is expanded, and only its row shows the attend block.
            boolean open = item.lecture_no == 106;
            assertEquals(open, item.isExpanded());
            assertEquals(open, row.findViewById(R.id.attendance_row_attend_block_ll).getVisibility() == View.VISIBLE);
            if (item.lecture_no == 101) {
                // A row reads name, room, start ~ end and the three states, with - where nothing
                // is recorded.
                assertEquals("자료구조\n공학관 101호\n" + server.lecture(101, 1).startTime + " ~ " + server.lecture(101, 1).endTime
                        + "\n출석: - / 중간체크: - / 퇴실: -\n", texts(row));
            }
        }
        // The server records getInfo's fields from its path, so decoding the model field must give
        // the exact name back.
        assertEquals(model, new String(Base64.getDecoder().decode(server.requests("getInfo.json").get(0).get("model")), StandardCharsets.UTF_8));
        // The department name followed by its code in parentheses.
        assertEquals("컴퓨터공학과(D110)", ((TextView) activity.findViewById(R.id.bar_user_sosok_info_tv)).getText().toString());

        // The open global notice pops up once the list has loaded.
        AlertDialog notice = (AlertDialog) latestDialog();
        assertEquals("이번 주 토요일 02:00~04:00 서버 점검이 있습니다.", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming stores the notice number followed by a comma.
        assertEquals("1,", UserInformation.getInstance(context).getNoMoreGlobalNotifyNo());

        // A manual refresh downloads the day again; a second one inside 30 s is refused.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(activity).clickMenuItem(R.id.refresh_menu_item);
        waitFor(() -> server.requests("getInfo.json").size() == 2 && list.getAdapter().getCount() > 0);
        // The manual refresh asks for a full download with need_db_upgrade Y.
        assertEquals("Y", server.requests("getInfo.json").get(1).get("need_db_upgrade"));
        // The notice already confirmed is not shown again.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        shadowOf(activity).clickMenuItem(R.id.refresh_menu_item);
        // The second refresh only shows the prevent_ddos toast and, as checked after idle, sends
        // no request.
        assertEquals(context.getString(R.string.prevent_ddos), ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(2, server.requests("getInfo.json").size());
    }

    @Test
    public void essentialUpdateBlocksTheList() throws Exception {
        logIn("student1", "abcd1234!");
        // The server now reports 2 as both the essential and the latest version, which the test
        // expects to force the essential-update dialog.
        server.setVersions(2, 2);
        Activity activity = startApp();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog update = (AlertDialog) latestDialog();
        assertEquals(context.getString(R.string.version_upgrade_dialog_essential_message), shadowOf(update).getMessage().toString());
        // No adapter: the list is never built while the update is pending.
        assertNull(((ListView) activity.findViewById(R.id.attendance_check_list)).getAdapter());
        // Declining the update finishes the screen.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerOffersIgnoreRetryClose() throws Exception {
        logIn("student1", "abcd1234!");
        Activity activity = startApp();
        ListView list = activity.findViewById(R.id.attendance_check_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // With the server down, the refresh fails and the error dialog follows.
        server.stop();
        shadowOf(activity).clickMenuItem(R.id.refresh_menu_item);
        AlertDialog networkError = nextNetworkErrorDialog(null);
        // Kept to show that Ignore builds a new adapter of the same size.
        ListAdapter stored = list.getAdapter();
        // Ignore builds the list again from lecture.sqlite.
        networkError.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(stored, list.getAdapter());
        assertEquals(stored.getCount(), list.getAdapter().getCount());

        // Another download, which fails and brings a new dialog.
        AttendanceCheckActivity.updateActivity(activity);
        networkError = nextNetworkErrorDialog(networkError);
        // Neutral is retry; it fails again, so a third dialog is awaited.
        networkError.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        networkError = nextNetworkErrorDialog(networkError);
        // Negative is close and finishes the screen.
        networkError.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Waits (the dialog comes 1 s after the failure) for a network-error dialog newer than the given one. */
    private AlertDialog nextNetworkErrorDialog(AlertDialog previous) {
        waitFor(() -> {
            // Each poll moves the main looper on by a second, so the delayed dialog appears
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Compared by identity with the previous dialog, so one still showing from before is
            // not taken for the new one.
            return latestDialog() != previous && latestDialog().isShowing()
                    && context.getString(R.string.error_cont_ignore).equals(shadowOf((AlertDialog) latestDialog()).getMessage().toString());
        });
        return (AlertDialog) latestDialog();
    }

    @Test
    public void loginElsewhereSendsBackToLogin() throws Exception {
        logIn("student1", "abcd1234!");
        // A login of student1 from device "other" replaces the app's session, so the app's next
        // getInfo is refused as coming from the wrong phone.
        post("getToken.do", "account_id=student1&account_pwd=abcd1234%21&android_id=other&locale=ko");

        Activity activity = startApp();
        // The app clears its stored token on that refusal.
        waitFor(() -> UserInformation.getInstance(context).getToken().isEmpty());
        assertTrue(follow(activity) instanceof RegistStudActivity);
        assertEquals(context.getString(R.string.error_api_incorrect_phone), ShadowToast.getTextOfLatestToast());
    }
}
