/*
 * Checks the rules of the app's utility and model classes directly, without driving any screen.
 * These rules are result-code lookup, storing beacon arrays as text, attend and lecture-type
 * labels, wiping local user data, clearing the week timetable, file encryption with a hashed key,
 * and parcelling a calendar day. Each test is independent and uses the context and the logIn
 * helper from AppTestBase. Only the clearing test needs a logged-in user.
 */
package com.elvinex.attendance.ucheckplusstud_nodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvinex.attendance.ucheckplusstud_nodong.DB.LectureSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.Encryption.AESHelper;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Calendar.CalendarDayGridItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_Calendar.CalendarVO;

import android.os.Parcel;

import org.json.JSONArray;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The rules of the app's own utility and model classes that the jobs rest on. */
public class CoreRulesTest extends AppTestBase {

    @Test
    public void resultCodesMapToTheirMessages() {
        // A known API result code resolves to the string resource with the same meaning, in both
        // the error and the message families.
        assertEquals(context.getString(R.string.error_api_forged_app), CommonUtil.getResultMsgResFromResultString("error.api.forged_app", context));
        assertEquals(context.getString(R.string.msg_api_attend_late), CommonUtil.getResultMsgResFromResultString("msg.api.attend_late", context));
        // The two fallbacks differ: an empty code gives back an empty string, while a non-empty
        // unknown code gives the generic unknown-result text.
        assertEquals("", CommonUtil.getResultMsgResFromResultString("", context));
        assertEquals(context.getString(R.string.result_msg_unknown), CommonUtil.getResultMsgResFromResultString("error.api.no_such_code", context));
    }

    @Test
    public void storedBeaconArraysRoundTrip() {
        String sep = LectureSQLiteHelper.ARRAY_SEPARATOR_STRING;
        // Uses the separator constant from LectureSQLiteHelper, so the stored form matches what
        // the lecture database column holds. Reading it back must keep both names in their
        // original order.
        String stored = CommonUtil.getSerializedJsonArrayString(new JSONArray(Arrays.asList("UB_ROOM101", "UB_ROOM102")), sep);
        assertEquals(Arrays.asList("UB_ROOM101", "UB_ROOM102"), CommonUtil.getArrayListFromSerializedJsonString(stored, sep));
        // A null array serializes to an empty string, and an empty string parses to an empty list,
        // so an empty column round-trips without an exception.
        assertEquals("", CommonUtil.getSerializedJsonArrayString(null, sep));
        assertEquals(Collections.emptyList(), CommonUtil.getArrayListFromSerializedJsonString("", sep));
    }

    @Test
    public void attendAndLectureTypeTexts() {
        // Attend codes 0 to 3 map in order to failed, attended, late and absent.
        assertEquals(context.getString(R.string.failed), CommonUtil.getStringFromAttendCode(context, 0));
        assertEquals(context.getString(R.string.lecture_attend_tag), CommonUtil.getStringFromAttendCode(context, 1));
        assertEquals(context.getString(R.string.lecture_late_tag), CommonUtil.getStringFromAttendCode(context, 2));
        assertEquals(context.getString(R.string.lecture_absent_tag), CommonUtil.getStringFromAttendCode(context, 3));
        // Only lecture-type codes 3, 6 and 1 are checked here: cancelled, holiday and regular.
        assertEquals(context.getString(R.string.lecture_type_cancelled), CommonUtil.getLeaveStatusFromLectureTypeCode(context, 3));
        assertEquals(context.getString(R.string.lecture_type_holiday), CommonUtil.getLeaveStatusFromLectureTypeCode(context, 6));
        assertEquals(context.getString(R.string.lecture_type_regular), CommonUtil.getLeaveStatusFromLectureTypeCode(context, 1));
    }

    @Test
    public void clearingAllDataLogsOutAndDropsDatabases() throws Exception {
        logIn("student1", "abcd1234!");
        // Gives the last update date a value, so that its reset to an empty string can be
        // observed.
        Setting.getInstance(context).setLastUpdateDate("20261217000000");
        // Opening a writable database creates the lecture.sqlite file, so the later databaseList
        // check has a real file to see removed.
        new LectureSQLiteHelper(context, "lecture.sqlite", null, 1).getWritableDatabase().close();
        // Read before clearing, to prove the device identifier survives the wipe while the login
        // token and student number do not.
        String androidId = Setting.getInstance(context).getAndroidID();

        CommonUtil.clearAllLocalUserData(context);

        assertEquals("", UserInformation.getInstance(context).getToken());
        assertEquals("", UserInformation.getInstance(context).getsNumber());
        assertEquals("", Setting.getInstance(context).getLastUpdateDate());
        assertFalse(Arrays.asList(context.databaseList()).contains("lecture.sqlite"));
        assertEquals(androidId, Setting.getInstance(context).getAndroidID());
    }

    @Test
    public void weekTimetableCanBeCleared() {
        LectureSQLiteHelper helper = new LectureSQLiteHelper(context, "lecture.sqlite", null, 1);
        // Runs on a freshly opened database with nothing loaded, so it checks that deleting all
        // week rows reports success even when the tables are empty.
        assertTrue(helper.deleteAllWeekData(helper.getWritableDatabase()));
        helper.close();
    }

    @Test
    public void fileDecryptionWithAnotherKeyFails() throws Exception {
        File plain = new File(context.getCacheDir(), "plain"), sealed = new File(context.getCacheDir(), "sealed"), opened = new File(context.getCacheDir(), "opened");
        Files.write(plain.toPath(), "출석 기록".getBytes(StandardCharsets.UTF_8));
        // The same IV string is used for every call, so the key is the only thing that differs
        // between the good and the bad decryption.
        String iv = "0123456789abcdef";
        assertTrue(AESHelper.encrypt(AESHelper.makeHashKey("key one"), iv, plain, sealed));
        assertTrue(AESHelper.decrypt(AESHelper.makeHashKey("key one"), iv, sealed, opened));
        assertEquals("출석 기록", new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8));
        // A key hashed from a different phrase makes decrypt return false rather than throw. The
        // output file already exists from the successful decryption above.
        assertFalse(AESHelper.decrypt(AESHelper.makeHashKey("key two"), iv, sealed, opened));
    }

    @Test
    public void calendarDayWithALectureGoesThroughAParcel() {
        CalendarDayGridItem day = new CalendarDayGridItem();
        day.dayString = "17";
        day.lectureArr = new ArrayList<>();
        day.lectureArr.add(new CalendarVO());
        day.lectureArr.get(0).lecture_nm = "자료구조";
        Parcel parcel = Parcel.obtain();
        day.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or the constructor would start reading at the
        // end of the data just written.
        parcel.setDataPosition(0);
        CalendarDayGridItem copy = new CalendarDayGridItem(parcel);
        assertEquals("17", copy.dayString);
        // The nested lecture list is carried through the parcel as well, not only the top-level
        // day string.
        assertEquals("자료구조", copy.lectureArr.get(0).lecture_nm);
    }
}
