/*
 * Drives each drawer entry of the attendance screen after a real login against the test server,
 * then checks both the resulting screen and the server's records. attendanceScreen logs in and
 * waits for the first info reply. tapDrawerItem opens the drawer and clicks a row by adapter
 * position, and follow picks up the activity that was started. Positions used are 1 timetable, 2
 * homepage, 3 notices, 4 password change, 5 settings, 6 external link, 7 beacon scan and 8 logout.
 * Positions 4, 6 and 8 act through dialogs on the attendance screen itself.
 */
package com.elvinex.attendance.ucheckplusstud_nodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_nodong.Activity.BeaconScanActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.NoticeManageActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.SitinWebViewActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.TimeTableActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Activity.UserSettingActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Custom.CustomConst;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;

/** The drawer's jobs, each started from the attendance screen's drawer after login. */
public class DrawerTest extends AppTestBase {

    /** Logs in, starts the app and waits until getInfo has been handled on the attendance screen. */
    private Activity attendanceScreen() throws Exception {
        // Credentials of the seeded account student1, whose password the password tests later
        // compare against.
        logIn("student1", "abcd1234!");
        Activity attendance = startApp();
        // A non-empty test beacon list is the observable sign that the info reply has been stored.
        waitFor(() -> !UniversityInformation.getInstance(context).getTestBeaconArr().isEmpty());
        return attendance;
    }

    private static void tapDrawerItem(Activity activity, int position) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        RecyclerView drawer = activity.findViewById(R.id.drawer_recycler_list);
        // RecyclerView only binds rows that are laid out, so the row is scrolled into view first;
        // otherwise findViewHolderForAdapterPosition could return null.
        drawer.scrollToPosition(position);
        idle();
        // The idle call before this lets the scroll and layout finish so the view holder exists;
        // the idle after it runs whatever the click posts.
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private Activity openFromDrawer(int position) throws Exception {
        Activity attendance = attendanceScreen();
        tapDrawerItem(attendance, position);
        // Returns the activity that the drawer click started from the attendance screen.
        return follow(attendance);
    }

    private static String message() {
        // Assumes the latest dialog is a framework AlertDialog, as the password and notice dialogs
        // are.
        return shadowOf((AlertDialog) latestDialog()).getMessage().toString();
    }

    private String string(int id) {
        return context.getString(id);
    }

    /** Lays the list out tall enough for every row and returns its texts. */
    private static String shownRows(RecyclerView list) {
        // Measuring with spec 0 (unspecified) and laying out 1000 by 5000 pixels gives every row
        // room, so texts sees all of them and not only the first screenful.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return texts(list);
    }

    /** Taps the user picture, confirms, and hands back a picked picture; the send dialog is then showing. */
    private void pickPhoto(Activity attendance) throws Exception {
        // The picture tap first shows a confirm prompt; only after confirming is the picker
        // started for a result.
        attendance.findViewById(R.id.bar_user_picture_iv).performClick();
        confirm();
        ShadowActivity.IntentForResult pick = shadowOf(attendance).getNextStartedActivityForResult();
        // Answers the picker with RESULT_OK and the picked picture's URI, which opens the send
        // dialog.
        shadowOf(attendance).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pickedPicture()));
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPickedFromTheDrawerPictureIsUploadedAndKept() throws Exception {
        Activity attendance = attendanceScreen();
        pickPhoto(attendance);
        // Presses send in the dialog that pickPhoto left showing.
        confirm();

        waitFor(() -> !UserInformation.getInstance(context).getUserBitmapBase64().isEmpty());
        assertFalse(server.account("student1").photo.isEmpty());
        // Whitespace is stripped because the locally kept Base64 may contain line breaks that the
        // server's copy lacks.
        assertEquals(server.account("student1").photo, UserInformation.getInstance(context).getUserBitmapBase64().replaceAll("\\s", ""));

        // Leaving the screen while an upload is pending closes its progress dialog.
        pickPhoto(attendance);
        // Only the send button's task runs, so the reply cannot arrive before the screen goes.
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog is a private field of the screen, so it is read by reflection.
        Dialog progress = ReflectionHelpers.getField(attendance, "mProgressDialog");
        // Runs at most nine main-looper tasks, one at a time, stopping as soon as the progress
        // dialog shows.
        for (int i = 0; i < 9 && !progress.isShowing(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(progress.isShowing());
        // Calls Activity's internal performDestroy reflectively, so the screen's destroy handling
        // runs while the upload is still pending.
        ReflectionHelpers.callInstanceMethod(Activity.class, attendance, "performDestroy");
        assertFalse(progress.isShowing());
    }

    private static void typePasswords(Dialog dialog, String password, String check) {
        ((EditText) dialog.findViewById(R.id.password_checking_input_et)).setText(password);
        ((EditText) dialog.findViewById(R.id.password_checking_confirm_input_et)).setText(check);
        // The request button validates the two fields; idle then runs any dialog or request it
        // posts.
        dialog.findViewById(R.id.change_password_request_btn).performClick();
        idle();
    }

    @Test
    public void passwordChangeReachesTheServerAndLeadsToLogin() throws Exception {
        Activity attendance = attendanceScreen();
        // Position 4 opens a password dialog on the attendance screen itself rather than a new
        // activity.
        tapDrawerItem(attendance, 4);
        typePasswords(latestDialog(), "newpass12#", "newpass12#");
        // Holds the confirm dialog, so the wait below ends only when a newer dialog, the server's
        // reply, replaces it.
        Dialog confirmDialog = latestDialog();
        confirm();
        waitFor(() -> latestDialog() != confirmDialog);
        assertEquals("newpass12#", server.account("student1").password);
        assertEquals(string(R.string.change_info_success_msg), message());

        // Confirming the success message logs the user out, which is why the next screen is the
        // login screen and the token is empty.
        confirm();
        assertTrue(follow(attendance) instanceof RegistStudActivity);
        assertEquals("", UserInformation.getInstance(context).getToken());
    }

    @Test
    public void passwordChangeRefusals() throws Exception {
        Activity attendance = attendanceScreen();
        tapDrawerItem(attendance, 4);
        Dialog dialog = latestDialog();

        // The checks run in this order: empty input, then the password rule, then mismatch. Each
        // one shows its own message and sends nothing to the server.
        typePasswords(dialog, "", "");
        assertEquals(string(R.string.change_new_pw_is_empty_alert), message());
        typePasswords(dialog, "short1!", "short1!");
        assertEquals(string(R.string.join_member_warn_pw_reg_ex_unable), message());
        // A rule failure also empties the confirm field.
        assertEquals("", ((EditText) dialog.findViewById(R.id.password_checking_confirm_input_et)).getText().toString());
        typePasswords(dialog, "newpass12#", "newpass12$");
        assertEquals(string(R.string.change_not_same_pw_alert), message());
        assertEquals("abcd1234!", server.account("student1").password);

        // The server refuses an expired login: the user is cleared and sent to the login screen.
        UserInformation.getInstance(context).setToken("expired");
        // Input that now passes every local check reaches the server, which rejects the expired
        // token; the password stays unchanged.
        typePasswords(dialog, "newpass12#", "newpass12#");
        confirm();
        // Waiting on the user ID, not the token, because the token was set to a non-empty value by
        // the test itself.
        waitFor(() -> UserInformation.getInstance(context).getUserID().isEmpty());
        assertEquals("abcd1234!", server.account("student1").password);
        assertTrue(follow(attendance) instanceof RegistStudActivity);
    }

    /** Lectures that student1 has on the day, from the seed's weekdays. */
    private int lecturesOn(Calendar day) {
        int count = 0;
        // Each pair is passed to server.lecture. A lecture counts for the day when its days list
        // contains that day's Calendar weekday, Sunday being 1.
        for (int[] l : new int[][]{{101, 1}, {102, 1}, {103, 2}, {104, 1}, {105, 1}, {106, 1}, {201, 1}, {202, 1}}) {
            if (server.lecture(l[0], l[1]).days.contains(day.get(Calendar.DAY_OF_WEEK))) count++;
        }
        return count;
    }

    /** Checks every day cell of the shown month against the seed and returns the grid. */
    private GridView checkMonth(Activity timeTable, Calendar month) {
        GridView grid = timeTable.findViewById(R.id.time_table_calendar_gv);
        Calendar day = (Calendar) month.clone();
        // Day d sits at adapter position first + d - 1. For a month whose 1st is a Wednesday
        // (weekday 4), first is 10, so day 1 is at 10 and a 30-day month has 40 cells.
        int first = 7 + firstWeekday(month) - 1;
        assertEquals(first + day.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getAdapter().getCount());
        for (int d = 1; d <= day.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            // A null convertView makes the adapter build a fresh cell, so nothing from another
            // position can leak in.
            TextView count = grid.getAdapter().getView(first + d - 1, null, grid).findViewById(R.id.cal_attend_stat_tv);
            int expected = lecturesOn(day);
            // A day without lectures shows an empty count, not 0; the day number in the message
            // tells which cell failed.
            assertEquals("day " + d, expected == 0 ? "" : String.valueOf(expected), count.getText().toString());
        }
        return grid;
    }

    @Test
    public void timetableShowsTheMonthOpensADayAndPicksAnotherMonth() throws Exception {
        Activity timeTable = openFromDrawer(1);
        assertTrue(timeTable instanceof TimeTableActivity);
        // The adapter is only set once the schedule reply has arrived.
        waitFor(() -> ((GridView) timeTable.findViewById(R.id.time_table_calendar_gv)).getAdapter() != null);
        Calendar today = Calendar.getInstance();
        GridView grid = checkMonth(timeTable, today);

        int first = 7 + firstWeekday(today) - 1;
        // Today's cell is found with the same position rule used in checkMonth.
        grid.getAdapter().getView(first + today.get(Calendar.DAY_OF_MONTH) - 1, null, grid).findViewById(R.id.cal_block_rl).performClick();
        idle();
        // The day dialog's custom area holds the lecture list as its first child.
        RecyclerView lectures = (RecyclerView) ((ViewGroup) latestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        String shown = shownRows(lectures);
        assertEquals(lecturesOn(today), lectures.getAdapter().getItemCount());
        assertTrue(shown, shown.contains("자료구조") && shown.contains("공학관 101호") && shown.contains("박교수"));
        latestDialog().dismiss();

        Calendar next = (Calendar) today.clone();
        next.add(Calendar.MONTH, 1);
        timeTable.findViewById(R.id.time_table_month_btn).performClick();
        idle();
        ((NumberPicker) latestDialog().findViewById(R.id.picker_year)).setValue(next.get(Calendar.YEAR));
        ((NumberPicker) latestDialog().findViewById(R.id.picker_month)).setValue(next.get(Calendar.MONTH) + 1);
        // Held so the wait below ends only once the new month's adapter replaces it.
        ListAdapter shownMonth = grid.getAdapter();
        confirm();
        waitFor(() -> grid.getAdapter() != shownMonth);
        // Index 1 is the second schedule request: the first came from opening the screen, this one
        // from the month picker.
        Map<String, String> request = server.requests("reqSchedule.do").get(1);
        // Calendar.MONTH counts from 0 while the request and the picker count from 1, hence the +
        // 1 on both sides.
        assertEquals(next.get(Calendar.YEAR) + "/" + (next.get(Calendar.MONTH) + 1), request.get("year") + "/" + request.get("month"));
        checkMonth(timeTable, next);
    }

    private static int firstWeekday(Calendar month) {
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Weekday of the 1st of the month, from 1 for Sunday to 7 for Saturday.
        return day.get(Calendar.DAY_OF_WEEK);
    }

    @Test
    public void homepageOpensInAWebView() throws Exception {
        Activity web = openFromDrawer(2);
        assertTrue(web instanceof SitinWebViewActivity);
        // The web view is added as the first child of the screen's main container.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.main_container)).getChildAt(0);
        assertEquals(CustomConst.HOME_URL, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void noticesAreListedAndOpeningOneMarksItRead() throws Exception {
        Activity notices = openFromDrawer(3);
        assertTrue(notices instanceof NoticeManageActivity);
        RecyclerView rows = (RecyclerView) ((ViewGroup) notices.findViewById(R.id.main_container)).getChildAt(0);
        // Three notices are in the seed; the count is reached only after the list reply arrives.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        String shown = shownRows(rows);
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is exactly how
        // often the unread tag appears: two of the three notices start unread.
        assertEquals(shown, 2, shown.split(string(R.string.notice_unread_tag), -1).length - 1);
        assertTrue(shown, shown.contains("중간고사 일정 안내") && shown.contains("휴강 공지") && shown.contains("출석 앱 사용 안내"));

        // Newest first: notice 3, 1, 2.
        Dialog before = latestDialog();
        // The held dialog lets the wait end only when the notice's detail dialog opens.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> latestDialog() != before);
        assertTrue(message().contains("중간고사는 8주차에 치러집니다."));
        // Opening a notice reports it as read to the server, and redrawing the list leaves one
        // unread tag.
        assertTrue(server.account("student1").readNotices.contains(1));
        shown = shownRows(rows);
        assertEquals(shown, 1, shown.split(string(R.string.notice_unread_tag), -1).length - 1);
    }

    @Test
    public void settingsSwitchVoiceAndSavePushPreferences() throws Exception {
        Activity settings = openFromDrawer(5);
        assertTrue(settings instanceof UserSettingActivity);
        View voice = settings.findViewById(R.id.setting_voice_sw);
        // The switch writes Y or N straight into Setting on each click, with no server call.
        voice.performClick();
        assertEquals("Y", Setting.getInstance(context).getNeedVoiceYN());
        ((DrawerLayout) settings.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        assertEquals(string(R.string.tts_open_menu_drawer), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        voice.performClick();
        assertEquals("N", Setting.getInstance(context).getNeedVoiceYN());

        RecyclerView prefs = settings.findViewById(R.id.setting_push_list_rv);
        // Three push preferences come from the server; the one at position 2 is the one stored
        // under lecture_start.
        waitFor(() -> prefs.getAdapter().getItemCount() == 3);
        assertTrue(shownRows(prefs).contains("수업 시작 알림"));
        prefs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.push_setting_sw).performClick();
        waitFor(() -> "Y".equals(server.account("student1").prefs.get("lecture_start")));
        // The first preference save request carries is_yn as Y for the switched-on row.
        assertEquals("Y", server.requests("saveUserPref.do").get(0).get("is_yn"));

        settings.findViewById(R.id.bottom_bar_setting_btn_iv).performClick();
        // The settings button in the bottom bar starts another settings screen even when already
        // on it.
        assertEquals(UserSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void kakaoLinkOpensAfterConfirm() throws Exception {
        Activity attendance = attendanceScreen();
        // Position 6 shows a confirm dialog first; only after confirming is the view intent
        // started.
        tapDrawerItem(attendance, 6);
        confirm();
        Intent link = shadowOf(attendance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Only the link's fixed prefix is checked, not the rest of the address.
        assertTrue(link.getDataString().startsWith("http://pf.kakao.com/"));
    }

    /** An LE advertisement: complete local name, then iBeacon manufacturer data. */
    private static byte[] advertisement(String name, int major, int minor, int tx) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        // The length byte counts the type byte too: "UB_TEST01" has 9 characters, so it is 10,
        // followed by type 0x09.
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        // 26 bytes follow the length: the 0xFF type, four prefix bytes, the 16-byte UUID, two
        // bytes each for major and minor, and one for Tx power.
        out.write(26);
        out.write(0xFF);
        out.write(new byte[]{0x4C, 0x00, 0x02, 0x15}, 0, 4);
        // UUID bytes 0x10 to 0x1f, which print as the UUID the scan test expects.
        for (int i = 0; i < 16; i++) out.write(0x10 + i);
        // Major and minor are written big-endian in two bytes each; Tx power keeps only its low
        // byte, so -59 is carried as a signed byte.
        out.write(new byte[]{(byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor, (byte) tx}, 0, 5);
        return out.toByteArray();
    }

    @Test
    public void beaconCheckListsTheTestBeaconsFound() throws Exception {
        // The LE feature and an enabled adapter must be in place before the screen opens, since
        // that is when it starts scanning.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        Activity scan = openFromDrawer(7);
        assertTrue(scan instanceof BeaconScanActivity);
        RecyclerView rows = scan.findViewById(R.id.beacon_scan_list_rv);
        // Both beacons advertise over and over, as real ones do, while the screen scans for each.
        waitFor(() -> {
            // Every registered callback gets both results on each poll, so a scan started later
            // still hears both beacons.
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                // Signal strengths -61 and -72 are what the rows must show as RSSI.
                callback.onScanResult(1, new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:F1"), ScanRecord.parseFromBytes(advertisement("UB_TEST01", 1, 2, -59)), -61, 0));
                callback.onScanResult(1, new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:F2"), ScanRecord.parseFromBytes(advertisement("UB_TEST02", 3, 4, -58)), -72, 0));
            }
            // A re-enabled scan button marks the end of the scan, so the rows are read only after
            // scanning stops.
            return rows.getAdapter().getItemCount() == 2 && scan.findViewById(R.id.beacon_scan_btn).isEnabled();
        });
        String shown = shownRows(rows);
        // The first row is checked in full; the second only up to its MAC.
        assertTrue(shown, shown.contains("UB_TEST01\nRSSI : -61\nMAC : AA:BB:CC:DD:EE:F1\nUUID : 10111213-1415-1617-1819-1a1b1c1d1e1f\nMajor : 1 / Minor : 2 / Tx Power : -59"));
        assertTrue(shown, shown.contains("UB_TEST02\nRSSI : -72\nMAC : AA:BB:CC:DD:EE:F2"));
    }

    @Test
    public void logoutClearsTheUserAndReturnsToTheStart() throws Exception {
        Activity attendance = attendanceScreen();
        // The lecture database exists after login, so its removal below is caused by the logout.
        assertTrue(context.getDatabasePath("lecture.sqlite").exists());
        tapDrawerItem(attendance, 8);
        confirm();
        // peek leaves the intent queued so that follow can still start it below.
        Intent start = shadowOf(attendance).peekNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), start.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the intro screen the only screen left after logout.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // From the intro screen, with no stored token, the app moves on to the login screen.
        assertTrue(follow(attendance) instanceof RegistStudActivity);
        assertEquals("", UserInformation.getInstance(context).getToken());
        assertEquals("", UserInformation.getInstance(context).getUserID());
        assertFalse(context.getDatabasePath("lecture.sqlite").exists());
    }
}
