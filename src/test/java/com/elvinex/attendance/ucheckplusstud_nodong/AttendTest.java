/*
 * Drives the attendance flows end to end against the stub server: attending by beacon, the beacon
 * errors, attending by code after a wrong code, and resending a stored failed attendance. Each
 * test logs in through the server, opens the list with openList, taps a row button with tap and
 * then checks the server's recorded attendance and requests, the row text and the lecture stored
 * in lecture.sqlite. For the beacon tests, Bluetooth LE is declared on the shadow package manager,
 * and a scan result is fed straight into the app's own scan callback.
 */
package com.elvinex.attendance.ucheckplusstud_nodong;

import static org.junit.Assert.assertEquals;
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
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_nodong.DB.AttendFailedLogSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.DB.LectureSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.Encryption.AESHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.IntroInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_AttendLog.AttendanceLog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.LectureItem;
import com.google.common.io.BaseEncoding;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

public class AttendTest extends AppTestBase {
    private static final String STUDENT_NO = "20230001";

    @Test
    public void attendByBeaconIsRecordedAndShownInRowAndDatabase() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity activity = openList();

        Dialog dialog = tap(activity, 101, R.id.attendance_row_attend_btn);
        ScanCallback scan = startedScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] name = "UB_ROOM101".getBytes(StandardCharsets.UTF_8);
        // One advertising structure whose first byte is its length, counting the type byte and the
        // name: "UB_ROOM101" has 10 bytes, so the length byte is 11 and the record 12 bytes long.
        byte[] advert = new byte[name.length + 2];
        advert[0] = (byte) (name.length + 1);
        advert[1] = 0x09;
        System.arraycopy(name, 0, advert, 2, name.length);
        // Calls the app's callback directly with the record, an RSSI of -60 and a fixed MAC, as if
        // the scanner had found this beacon.
        scan.onScanResult(1, new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), ScanRecord.parseFromBytes(advert), -60, 0));

        // Waits on the server's record first, then on the dialog, since the server records the
        // attendance before its reply reaches the dialog.
        waitFor(() -> server.attendance(STUDENT_NO, 101, 1) != null);
        assertEquals(1, server.attendance(STUDENT_NO, 101, 1).attend);
        waitFor(() -> texts(dialog.getWindow().getDecorView()).contains(context.getString(R.string.msg_api_attend_success)));
        // The freshly built row and lecture.sqlite both have to show attended, so the success path
        // has to update both the adapter's item and the database.
        assertEquals("출석: 출석 / 중간체크: - / 퇴실: -", stateOf(row(activity, 101)));
        assertEquals("1", stored(101).state_cd_attend);
    }

    @Test
    public void beaconAttendErrorsAreShown() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity activity = openList();

        // Leaving a lecture without the leave check, then attending outside the time window.
        assertShows(tap(activity, 103, R.id.attendance_row_end_btn), R.string.cannot_leave_attendance_state_tag);
        // Running the 1 s delay lets the dialog get past its wait and report that lecture 104 is
        // outside its time window.
        Dialog dialog = tap(activity, 104, R.id.attendance_row_attend_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShows(dialog, R.string.error_not_in_lecture_time_range_tag);

        // Bluetooth turned off while the dialog waits to scan.
        dialog = tap(activity, 101, R.id.attendance_row_attend_btn);
        // Disabled after the dialog opened but before its 1 s delay ends, so the error comes when
        // the scan would start, not at the tap.
        BluetoothAdapter.getDefaultAdapter().disable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A final copy for the lambda, since dialog is reassigned below.
        Dialog offDialog = dialog;
        waitFor(() -> texts(offDialog.getWindow().getDecorView()).contains(context.getString(R.string.error_failed_to_search_bluetooth_offline)));

        // No beacon of the room within the scan time.
        dialog = tap(activity, 101, R.id.attendance_row_attend_btn);
        // The scan starts but no result is fed in, so the dialog's own time limit ends it; waitFor
        // keeps idling until the timeout message shows.
        startedScan();
        Dialog timeoutDialog = dialog;
        waitFor(() -> texts(timeoutDialog.getWindow().getDecorView()).contains(context.getString(R.string.error_failed_to_search_valid_beacon_in_timeout)));
        // None of the three failures reached attendCheck.do, so each error is caught before a
        // request is sent.
        assertEquals(0, server.requests("attendCheck.do").size());
    }

    @Test
    public void attendByAuthCodeAfterAWrongCode() throws Exception {
        Activity activity = openList();

        tap(activity, 105, R.id.attendance_row_authcode_btn);
        // Accepts the alert shown first, after which the code dialog is the latest dialog.
        confirm();
        Dialog dialog = latestDialog();
        EditText code = dialog.findViewById(R.id.auth_code_dialog_input_et);
        TextView result = dialog.findViewById(R.id.auth_code_dialog_result_tv);

        code.setText("1111");
        dialog.findViewById(R.id.auth_code_dialog_request_btn).performClick();
        waitFor(() -> result.getText().toString().contains(context.getString(R.string.error_api_wrong_auth_code)));

        code.setText("4821");
        dialog.findViewById(R.id.auth_code_dialog_request_btn).performClick();
        waitFor(() -> server.attendance(STUDENT_NO, 105, 1) != null && result.getText().toString().contains(context.getString(R.string.msg_api_attend_success)));
        assertEquals(1, server.attendance(STUDENT_NO, 105, 1).attend);
        // Index 1 is the second request: the wrong code also reached the server and was refused
        // there.
        Map<String, String> sent = server.requests("attendCheck.do").get(1);
        assertEquals("4821", sent.get("auth_code"));
        assertEquals("1", sent.get("attend_request_type"));
        assertEquals("출석: 출석 / 중간체크: - / 퇴실: -", stateOf(row(activity, 105)));
        assertEquals("1", stored(105).state_cd_attend);
    }

    @Test
    public void storedFailedAttendanceIsResentAndRemoved() throws Exception {
        AttendanceLog log = new AttendanceLog();
        log.lecture_no = 101;
        log.class_no = 1;
        log.attend_request_type = 1;
        log.lecture_type = 1;
        log.lecture_week = 5;
        log.student_no = STUDENT_NO;
        // Fourteen digits of local time; the resend has to pass this string unchanged as err_date.
        log.date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        log.room_cd = "R101";
        log.ap_type = "B";
        log.local_name = "UB_ROOM101";
        log.rssi = "-60";
        log.tx_power = "0";
        log.bc_maddr40 = "AA:BB:CC:DD:EE:01";
        log.isCorrectMAC = "Y";
        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(serialized)) {
            out.writeObject(log);
        }
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // Serialized, then encrypted with a key hashed from the intro image bytes and with the
        // intro image name as the second argument, and stored as Base64 text, the form the app
        // reads back from log.sqlite.
        AESHelper.encrypt(AESHelper.makeHashKey(new String(IntroInformation.getInstance().getIntroImage(), StandardCharsets.UTF_8)),
                new String(IntroInformation.getInstance().getIntroImageName(), StandardCharsets.UTF_8), serialized.toByteArray(), encrypted);
        AttendFailedLogSQLiteHelper logDb = new AttendFailedLogSQLiteHelper(context, "log.sqlite", null, 1);
        logDb.insertLog(logDb.getWritableDatabase(), BaseEncoding.base64().encode(encrypted.toByteArray()));

        // Opening the list finds the stored log and offers to send it, which is why the latest
        // dialog is that offer.
        openList();
        AlertDialog offer = (AlertDialog) latestDialog();
        assertEquals(context.getString(R.string.log_send_dialog_default_message), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // An empty log table is taken as the end of the resend; only then are the request, the
        // server's record and the toast checked.
        waitFor(() -> logDb.selectLog(logDb.getReadableDatabase()).size() == 0);
        assertEquals(log.date, server.requests("attendCheck.do").get(0).get("err_date"));
        assertEquals(1, server.attendance(STUDENT_NO, 101, 1).attend);
        assertEquals(context.getString(R.string.log_send_task_success), ShadowToast.getTextOfLatestToast());
    }

    private Activity openList() throws Exception {
        logIn("student1", "abcd1234!");
        Activity activity = startApp();
        ListView list = activity.findViewById(R.id.attendance_check_list);
        // The list fills only after the lecture request answers, so the adapter is polled until it
        // has rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return activity;
    }

    /** Taps a button of the lecture's row and returns the dialog it opened. */
    private static Dialog tap(Activity activity, int lectureNo, int buttonId) {
        // idle runs the work the click posted, so the dialog exists before latestDialog is read.
        row(activity, lectureNo).findViewById(buttonId).performClick();
        idle();
        return latestDialog();
    }

    /** Lets the checking dialog start its scan (1 s after it opened) and returns the app's scan callback. */
    private static ScanCallback startedScan() {
        // Advances the main looper's clock by the 1 s the dialog waits before scanning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Waits until the app has registered a callback with the shadow scanner; the first one is
        // returned, as each test starts one scan at a time.
        waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    private void assertShows(Dialog dialog, int stringId) {
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(context.getString(stringId)));
    }

    /** The lecture's row in lecture.sqlite. */
    private AttendanceLectureItem stored(int lectureNo) {
        // Opens the database file the app writes, version 1, and searches every stored lecture for
        // the number.
        LectureSQLiteHelper helper = new LectureSQLiteHelper(context, "lecture.sqlite", null, 1);
        for (LectureItem item : helper.selectLectureList(helper.getReadableDatabase())) {
            if (((AttendanceLectureItem) item).lecture_no == lectureNo) return (AttendanceLectureItem) item;
        }
        throw new AssertionError("no stored lecture " + lectureNo);
    }
}
