/*
 * Keeps a student's downloaded lecture timetable in a local SQLite database and reads it back for
 * display and attendance checks. onCreate builds two tables, lecture_list and lecture_list_week,
 * from one column template. insertLectureInformation turns each server JSON object into one
 * lecture_list row inside a single transaction. updateAttendState later rewrites one of four
 * status columns in place. selectLectureList reads every row back as AttendanceLectureItem objects
 * and fills defaults for blank time fields. A schema version change drops lecture_list and sets
 * flags in Setting so that the app rebuilds the timetable.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elvinex.attendance.ucheckplusstud_nodong.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.LectureItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Callers pass the SQLiteDatabase into every data method, so opening and closing the database is
 * the caller's job; the helper only builds and runs the statements.
 */
public class LectureSQLiteHelper extends SQLiteOpenHelper {
	/**
	 * The only insert type that insertLectureInformation handles; with any other value no row is
	 * written and the call returns false.
	 */
	public static final int INSERT_TYPE_ONE_DAY = 1;
	/**
	 * Joins the beacon name and MAC address arrays into one TEXT column on insert and splits them
	 * again on read, so rows written with one separator must be read with the same one.
	 */
	public static final String ARRAY_SEPARATOR_STRING = ";";
	/**
	 * Held only so that onUpgrade and onDowngrade can reach the Setting singleton.
	 */
	private Context mContext;

	public LectureSQLiteHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dbName, factory, version);
		mContext = context;
	}

	public void onCreate(SQLiteDatabase db) {
		StringBuilder commandSql = new StringBuilder();
		// The %s placeholder is filled by String.format once per table, so any literal percent
		// sign added to this template would have to be written as %%.
		commandSql.append(" CREATE TABLE IF NOT EXISTS %s (");
		// 일련번호
		commandSql.append(" _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		// 강의번호
		commandSql.append(" lecture_number INTEGER NOT NULL,");
		// 강의명
		commandSql.append(" curriculum_name TEXT NOT NULL,");
		// 강의요일
		commandSql.append(" day_week TEXT NOT NULL,");
		// 강의시작시간
		commandSql.append(" lecture_start_time TEXT NOT NULL,");
		// 강의종료시간
		commandSql.append(" lecture_end_time TEXT NOT NULL,");
		// 강의실명
		commandSql.append(" room_name TEXT NOT NULL,");
		// 강의실코드
		commandSql.append(" room_cd TEXT NOT NULL,");
		// 교수님이름
		commandSql.append(" teacher_name TEXT NOT NULL,");
		// 분반
		commandSql.append(" class_number INTEGER NOT NULL,");
		// ap 방향
		commandSql.append(" ap_type TEXT NOT NULL,");
		// 정렬 순서
		commandSql.append(" seq INTEGER NOT NULL,");
		// 배터리수명
		commandSql.append(" battery_life TEXT NOT NULL,");
		// 배터리 측정시간
		commandSql.append(" battery_date TEXT NOT NULL,");
		// 수업유형
		commandSql.append(" lecture_type INTEGER NOT NULL,");
		// 출석시작 교시
		commandSql.append(" start_gyosi TEXT NOT NULL,");
		// 출석종료 교시
		commandSql.append(" end_gyosi TEXT NOT NULL,");
		// 출석유무
		commandSql.append(" attend_use_yn TEXT NOT NULL,");
		// 현재 주차수
		commandSql.append(" cur_week INTEGER NOT NULL,");
		// 총 주차 수
		commandSql.append(" total_week INTEGER NOT NULL,");
		// 자동출석 유무
		commandSql.append(" auto_attend_yn TEXT NOT NULL,");
		// 퇴실처리 유무
		commandSql.append(" out_check_yn TEXT NOT NULL,");
		// 비컨이름 리스트
		commandSql.append(" local_name_list TEXT NOT NULL,");
		// 비컨맥주소 리스트
		commandSql.append(" mac_address_list TEXT NOT NULL,");
		// 출석시작시간
		commandSql.append(" attend_smin TEXT NOT NULL,");
		// 출석종료시간
		commandSql.append(" attend_emin TEXT NOT NULL,");
		// 퇴실시작시간
		commandSql.append(" out_smin TEXT NOT NULL,");
		// 퇴실종료시간
		commandSql.append(" out_emin TEXT NOT NULL,");
		// 지각허용시간
		commandSql.append(" later_min TEXT NOT NULL,");
		// 출석상태 값
		commandSql.append(" state_cd_attend TEXT NOT NULL,");
		// 교시출석상태 값
		commandSql.append(" state_cd_middle TEXT NOT NULL,");
		// 퇴실상태 값
		commandSql.append(" state_cd_leave TEXT NOT NULL,");
		// 공결상태 값
		commandSql.append(" state_cd_cert TEXT NOT NULL,");
		// 학번
		commandSql.append(" student_no TEXT NOT NULL );");

		// Both tables get identical columns; because of IF NOT EXISTS, calling onCreate again
		// after only lecture_list is dropped recreates that table and leaves lecture_list_week
		// with its existing rows.
		db.execSQL(String.format(commandSql.toString(), "lecture_list"));
		db.execSQL(String.format(commandSql.toString(), "lecture_list_week"));
	}

	/**
	 * Timetable rows are discarded rather than migrated, since the server can send them again; the
	 * Setting flags are set before the drop so the app learns at its next start that it must
	 * restore the data.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 데이터가 저장된 DB의 버전 변경시 데이터를 Drop하고 다시 생성

		// APP 시작시 테이블이 없음을 확인하고 DB 복구작업을 해라
		Setting.getInstance(mContext).setNeedDBUpgrade(true);
		// 시간표 업데이트 필요
		Setting.getInstance(mContext).setLastUpdateDate("");

		// Only the daily table is dropped here; the onCreate call that follows recreates it empty
		// with the current columns.
		db.execSQL("DROP TABLE IF EXISTS lecture_list");
		ULog.e("onUpgrade, 시간표 및 출석 테이블 로컬 DB 드롭됨");
		onCreate(db);
	}

	/**
	 * Behaves the same as onUpgrade, so moving to a lower schema version also wipes the daily
	 * timetable and forces a fresh download.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 데이터가 저장된 DB의 버전 변경시 데이터를 Drop하고 다시 생성

		// APP시작시 테이블이 없음을 확인하고 DB복구작업을 해라
		Setting.getInstance(mContext).setNeedDBUpgrade(true);
		// An empty last-update date marks the timetable as needing an update, as in onUpgrade.
		Setting.getInstance(mContext).setLastUpdateDate("");

		db.execSQL("DROP TABLE IF EXISTS lecture_list");
		ULog.e("onDowngrade, 시간표 및 출석 테이블 로컬 DB 드롭됨");
		onCreate(db);
	}

	/**
	 * 서버에서 넘어온 시간표 정보를 SQLiteDB에 쓰는것
	 * 
	 * @param db
	 *            SQLite DB
	 * @param jsonList
	 *            서버에서 넘어온 JSON Array 데이터
	 * @param insertType
	 *            INSERT_TYPE_ONE_DAY : 일일 강의 시간표 데이터로 INSERT, 그 외 : INSERT하지 않음
	 *            (실패 반환)
	 * @return boolean type 해당 시간표가 들어갔는지 여부
	 */
	public boolean insertLectureInformation(SQLiteDatabase db, List<JSONObject> jsonList, int insertType) {
		// Returns false without opening a transaction when there is no database or no list.
		if (db == null || jsonList == null) {
			return false;
		}

		// Wrapping every row in one transaction makes the list all-or-nothing: either every
		// lecture is stored or none is.
		try {
			// Lecture Data 기록
			db.beginTransaction();
			for (JSONObject jsonObject : jsonList) {
				ContentValues contentValues = new ContentValues();

				// optInt yields 0 when a key is missing or not numeric, so an absent field is
				// stored as 0 and the NOT NULL columns still get a value.
				int lectureNum = jsonObject.optInt("lecture_no"); // 강의번호
				int classNum = jsonObject.optInt("class_no"); // 분반
				int seq = jsonObject.optInt("seq"); // 정렬순
				int lectureType = jsonObject.optInt("lecture_type"); // 수업유형
				int curWeek = jsonObject.optInt("cur_week"); // 현재주차수
				int totalWeek = jsonObject.optInt("total_week"); // 총주차수

				String lectureName = jsonObject.optString("curriculum_nm"); // 과목명
				String dayWeek = jsonObject.optString("day_week"); // 요일
				String startTime = jsonObject.optString("start_time"); // 시작시간
				String endTime = jsonObject.optString("end_time"); // 종료시간
				String roomName = jsonObject.optString("room_nm"); // 강의실명
				String roomCode = jsonObject.optString("room_cd"); // 강의실코드
				// With Android's org.json, optString on an explicit JSON null returns the text
				// "null"; the isNull check stores an empty teacher name instead.
				String teacherName = jsonObject.isNull("teacher_nm") ? "" : jsonObject.optString("teacher_nm"); // 교수님명

				// 강의 위치 정보를 보내는 AP의 전송세기 타입
				String ap_type = jsonObject.optString("ap_type");
				
				String battery_date = jsonObject.optString("battery_date");
				
				String battery_life = jsonObject.optString("battery_life");

				String start_gyosi = jsonObject.optString("start_gyosi"); // 시작교시
				String end_gyosi = jsonObject.optString("end_gyosi"); // 종료교시
				String attend_use_yn = jsonObject.optString("attend_use_yn"); // 출석사용유무

				String autoAttendYN = jsonObject.optString("auto_attend_yn"); // 자동출석 유무

				String outCheckYN = jsonObject.optString("out_check_yn"); // 퇴실처리

				String attend_smin = jsonObject.optString("attend_smin"); // 출석시작시간
				String attend_emin = jsonObject.optString("attend_emin"); // 출석종료시간
				String out_smin = jsonObject.optString("out_smin"); // 퇴실시작시간
				String out_emin = jsonObject.optString("out_emin"); // 퇴실종료시간
				String later_min = jsonObject.optString("later_min"); // 지각처리허용시간
				
				// Status codes and the student number are stored as an empty string when the field
				// is absent, so the NOT NULL columns accept the row.
				String state_cd_attend = TextUtils.isEmpty(jsonObject.optString("state_cd_attend")) ? ""
						: jsonObject.optString("state_cd_attend"); // 출석상태
				String state_cd_middle = TextUtils.isEmpty(jsonObject.optString("state_cd_middle")) ? ""
						: jsonObject.optString("state_cd_middle"); // 교시상태
				String state_cd_leave = TextUtils.isEmpty(jsonObject.optString("state_cd_leave")) ? ""
						: jsonObject.optString("state_cd_leave"); // 퇴실상태
				String state_cd_cert = TextUtils.isEmpty(jsonObject.optString("state_cd_cert")) ? ""
						: jsonObject.optString("state_cd_cert"); // 공결상태
				String studentNo = TextUtils.isEmpty(jsonObject.optString("student_no")) ? ""
						: jsonObject.optString("student_no"); // 학번

				// The JSON arrays of beacon names and MAC addresses are serialized with
				// ARRAY_SEPARATOR_STRING, because a column can hold only a single text value;
				// selectLectureList turns them back into lists.
				String localList = CommonUtil.getSerializedJsonArrayString(jsonObject.optJSONArray("local_name"),
						ARRAY_SEPARATOR_STRING);
				String macList = CommonUtil.getSerializedJsonArrayString(jsonObject.optJSONArray("b_maddr"),
						ARRAY_SEPARATOR_STRING);

				ULog.e("강의명 : " + lectureName + " 룸 : " + roomName + " 시작시간 : " + attend_smin + " 퇴실시간 : " + attend_emin
						+ " 배정 비컨 : " + localList + " 배정 맥주소 : " + macList);

				contentValues.put("lecture_number", lectureNum);
				contentValues.put("curriculum_name", lectureName);
				contentValues.put("day_week", dayWeek);
				contentValues.put("lecture_start_time", startTime);
				contentValues.put("lecture_end_time", endTime);
				contentValues.put("room_name", roomName);
				contentValues.put("room_cd", roomCode);
				contentValues.put("teacher_name", teacherName);
				contentValues.put("class_number", classNum);
				contentValues.put("ap_type", ap_type);
				contentValues.put("seq", seq);

				contentValues.put("battery_date", battery_date);
				contentValues.put("battery_life", battery_life);
				contentValues.put("lecture_type", lectureType);
				contentValues.put("cur_week", curWeek);
				contentValues.put("total_week", totalWeek);
				contentValues.put("start_gyosi", start_gyosi);
				contentValues.put("end_gyosi", end_gyosi);
				contentValues.put("attend_use_yn", attend_use_yn);
				contentValues.put("auto_attend_yn", autoAttendYN);
				contentValues.put("out_check_yn", outCheckYN);
				contentValues.put("attend_smin", attend_smin);
				contentValues.put("attend_emin", attend_emin);
				contentValues.put("out_smin", out_smin);
				contentValues.put("out_emin", out_emin);
				contentValues.put("later_min", later_min);
				contentValues.put("state_cd_attend", state_cd_attend);
				contentValues.put("state_cd_middle", state_cd_middle);
				contentValues.put("state_cd_leave", state_cd_leave);
				contentValues.put("state_cd_cert", state_cd_cert);
				contentValues.put("student_no", studentNo);
				contentValues.put("local_name_list", localList);
				contentValues.put("mac_address_list", macList);

				// Starting at -1 makes an unsupported insertType count as a failed insert.
				long rowId = -1;

				switch (insertType) {
				case INSERT_TYPE_ONE_DAY:
					rowId = db.insert("lecture_list", null, contentValues);
					break;
				default:
					// 지정되지 않은 INSERT 타입
					break;
				}

				// Ending the transaction without marking it successful rolls back every row this
				// call has already inserted, so one failed row leaves lecture_list as it was
				// before the call.
				if (rowId == -1) {
					db.endTransaction();
					return false;
				}
			}
			// Only this commit makes the new rows visible. With an empty list the loop never runs,
			// an empty transaction commits, and the method returns true.
			db.setTransactionSuccessful();
			db.endTransaction();

		} catch (Exception e) {
			// An exception thrown while reading a row or inserting it also rolls back the whole
			// batch before returning false.
			ULog.e("SQLite 데이터 Insert실패 : " + e.getMessage());
			db.endTransaction();
			return false;
		}

		return true;
	}

	/**
	 * 당일 출석 정보 탭에서의 출석 비컨 결과 및 교시 결과에 따라 DB 업데이트
	 * 
	 * @param db
	 *            : 데이터베이스 핸들
	 * @param lecnum
	 *            : 강의번호
	 * @param type
	 *            : 변경하려는 상태 1:출석, 2:교시, 3:퇴실, 4:공결
	 * @param attendState
	 *            : 변경하려는 상태 값
	 * @param cls
	 *            : 분반
	 * @param week
	 *            : 주차
	 */
	public void updateAttendState(SQLiteDatabase db, int lecnum, int type, int attendState, int cls, int week) {
		// Builds a single UPDATE for one lecture, class section and week. For example, type 3,
		// attendState 2, lecnum 101, cls 1 and week 5 set state_cd_leave to '2' on rows where
		// lecture_number is 101, class_number is 1 and cur_week is 5. Only lecture_list is
		// changed.
		StringBuilder sql = new StringBuilder();

		String column = null;

		// Type picks the status column: 1 attendance, 2 period attendance, 3 leaving, 4 excused
		// absence.
		switch (type) {
		// 출석상태
		case 1:
			column = "state_cd_attend";
			break;
		// 교시출석상태
		case 2:
			column = "state_cd_middle";
			break;
		// 퇴실상태
		case 3:
			column = "state_cd_leave";
			break;
		// 공결상태
		case 4:
			column = "state_cd_cert";
			break;
		}
		
		// Any other type leaves column null, so the method returns without touching the database.
		if (TextUtils.isEmpty(column)) {
			return;
		}

		sql.append(" UPDATE lecture_list SET ");
		// The state column is TEXT, so the number is stored as text such as '2'. In the WHERE
		// clause the quoted numbers compare correctly because SQLite converts them to integers for
		// the INTEGER columns.
		sql.append(column + " = '" + attendState + "'");
		sql.append(" WHERE lecture_number = '" + lecnum + "'");
		sql.append(" AND class_number = '" + cls + "'");
		sql.append(" AND cur_week = '" + week + "'");

		db.execSQL(sql.toString());
	}
	
	/**
	 * 일일 시간표 데이터를 ArrayList에 담아서 반환한다.
	 * 요일, 정렬순으로 정렬하여 반환
	 * @param db SQLite DB
	 * @return ArrayList
	 */
	public ArrayList<LectureItem> selectLectureList(SQLiteDatabase db) {
		// Returns every stored row, not only today's lectures; an empty table gives an empty list,
		// never null.
		ArrayList<LectureItem> lectureList = new ArrayList<LectureItem>();

		StringBuilder sql = new StringBuilder(" SELECT _id, ");
		sql.append(" lecture_number, curriculum_name, day_week, lecture_start_time, ");
		sql.append(" lecture_end_time, room_name, room_cd, teacher_name, class_number, ");
		sql.append(" ap_type, seq, lecture_type, cur_week, total_week, start_gyosi, ");
		sql.append(" end_gyosi, attend_use_yn, auto_attend_yn, ");
		sql.append(" battery_date, battery_life, out_check_yn, ");
		sql.append(" local_name_list, mac_address_list, ");
		sql.append(" attend_smin, attend_emin, out_smin, out_emin, later_min, ");
		sql.append(" state_cd_attend, state_cd_middle, state_cd_leave, state_cd_cert, student_no");
		sql.append(" FROM lecture_list ");

		ULog.d("일일치 DB목록 그대로 사용한다.");

		// day_week is a TEXT column, so this ordering compares its values as text; seq then orders
		// lectures within the same day.
		sql.append(" ORDER BY day_week ASC, seq ASC; ");

		Cursor cursor = db.rawQuery(sql.toString(), null);

		// A new cursor starts before the first row, so moveToNext reaches each row exactly once
		// and stops after the last.
		while (cursor.moveToNext()) {
			AttendanceLectureItem lecture_item = new AttendanceLectureItem();
			lecture_item.type = 0;

			// 강의명
			lecture_item.curriculum_nm = cursor.getString(cursor.getColumnIndex("curriculum_name"));
			// 강의번호
			lecture_item.lecture_no = cursor.getInt(cursor.getColumnIndex("lecture_number"));
			// 강의실코드
			lecture_item.room_cd = cursor.getString(cursor.getColumnIndex("room_cd"));
			// 강의실명
			lecture_item.room_nm = cursor.getString(cursor.getColumnIndex("room_name"));
		
			// 배터리 측정시간
			lecture_item.battery_date = cursor.getString(cursor.getColumnIndex("battery_date"));
			// 출석배터리수명
			lecture_item.battery_life = cursor.getString(cursor.getColumnIndex("battery_life"));
			// ap반경(방향)
			lecture_item.ap_type = cursor.getString(cursor.getColumnIndex("ap_type"));
			// 요일
			lecture_item.day_week = cursor.getString(cursor.getColumnIndex("day_week"));
			// 분반
			lecture_item.class_no = cursor.getInt(cursor.getColumnIndex("class_number"));
			// 강사명
			lecture_item.teacher_nm = cursor.getString(cursor.getColumnIndex("teacher_name"));
			// 수업시작시간
			lecture_item.start_time = cursor.getString(cursor.getColumnIndex("lecture_start_time"));
			// 수업종료시간
			lecture_item.end_time = cursor.getString(cursor.getColumnIndex("lecture_end_time"));
			// 수업유형
			lecture_item.lecture_type = cursor.getInt(cursor.getColumnIndex("lecture_type"));
			// 현재주차수
			lecture_item.cur_week = cursor.getInt(cursor.getColumnIndex("cur_week"));
			// 총 주차수
			lecture_item.total_week = cursor.getInt(cursor.getColumnIndex("total_week"));

			// 시작교시
			lecture_item.start_gyosi = cursor.getString(cursor.getColumnIndex("start_gyosi"));
			// 종료교시
			lecture_item.end_gyosi = cursor.getString(cursor.getColumnIndex("end_gyosi"));
			// 출석사용유무
			lecture_item.attend_use_yn = cursor.getString(cursor.getColumnIndex("attend_use_yn"));
			// 자동 출석 처리에 대해서
			lecture_item.auto_attend_yn = cursor.getString(cursor.getColumnIndex("auto_attend_yn"));
			// 퇴실확인 처리에 대해서
			lecture_item.out_check_yn = cursor.getString(cursor.getColumnIndex("out_check_yn"));

			// 출석시작시간
			lecture_item.attend_smin = cursor.getString(cursor.getColumnIndex("attend_smin"));
			// 출석종료시간
			lecture_item.attend_emin = cursor.getString(cursor.getColumnIndex("attend_emin"));
			// 퇴실시작시간
			lecture_item.out_smin = cursor.getString(cursor.getColumnIndex("out_smin"));
			// 퇴실종료시간
			lecture_item.out_emin = cursor.getString(cursor.getColumnIndex("out_emin"));
			// 지각허용시간
			lecture_item.later_min = cursor.getString(cursor.getColumnIndex("later_min"));

			// 출석상태값
			lecture_item.state_cd_attend = cursor.getString(cursor.getColumnIndex("state_cd_attend"));
			// 교시출석 상태값
			lecture_item.state_cd_middle = cursor.getString(cursor.getColumnIndex("state_cd_middle"));
			// 퇴실상태값
			lecture_item.state_cd_leave = cursor.getString(cursor.getColumnIndex("state_cd_leave"));
			// 공결상태값
			lecture_item.state_cd_cert = cursor.getString(cursor.getColumnIndex("state_cd_cert"));

			// 학번
			lecture_item.student_no = cursor.getString(cursor.getColumnIndex("student_no"));

			// Rebuilds the beacon name list from the text that insertLectureInformation stored.
			if (cursor.getColumnIndex("local_name_list") != -1) {
				lecture_item.local_name = CommonUtil.getArrayListFromSerializedJsonString(
						cursor.getString(cursor.getColumnIndex("local_name_list")), ARRAY_SEPARATOR_STRING);
			}
			if (cursor.getColumnIndex("mac_address_list") != -1) {
				lecture_item.b_maddr = CommonUtil.getArrayListFromSerializedJsonString(
						cursor.getString(cursor.getColumnIndex("mac_address_list")), ARRAY_SEPARATOR_STRING);
			}

			// 각 데이터 유효성 검증
			if (TextUtils.isEmpty(lecture_item.start_time) || lecture_item.start_time.equalsIgnoreCase("null")) {
				// Blank times, and the text "null" that optString stores for a JSON null, are
				// replaced here; a lecture with no start or end time spans the whole day, from
				// 00:00 to 24:00.
				lecture_item.start_time = "00:00";
			}

			if (TextUtils.isEmpty(lecture_item.end_time) || lecture_item.end_time.equalsIgnoreCase("null")) {
				lecture_item.end_time = "24:00";
			}

			// The attendance and leaving window fields each default to "10" when blank or "null".
			if (TextUtils.isEmpty(lecture_item.attend_smin) || lecture_item.attend_smin.equalsIgnoreCase("null")) {
				lecture_item.attend_smin = "10";
			}

			if (TextUtils.isEmpty(lecture_item.attend_emin) || lecture_item.attend_emin.equalsIgnoreCase("null")) {
				lecture_item.attend_emin = "10";
			}

			if (TextUtils.isEmpty(lecture_item.out_smin) || lecture_item.out_smin.equalsIgnoreCase("null")) {
				lecture_item.out_smin = "10";
			}

			if (TextUtils.isEmpty(lecture_item.out_emin) || lecture_item.out_emin.equalsIgnoreCase("null")) {
				lecture_item.out_emin = "10";
			}

			// The lateness allowance defaults to "20" when blank or "null".
			if (TextUtils.isEmpty(lecture_item.later_min) || lecture_item.later_min.equalsIgnoreCase("null")) {
				lecture_item.later_min = "20";
			}

			lectureList.add(lecture_item);
		}

		if (cursor != null) {
			cursor.close();
		}

		return lectureList;
	}

	/**
	 * 저장된 모든 일일 강의 시간표를 삭제
	 */
	public boolean deleteAllDayData(SQLiteDatabase db) {
		// Returns false only when there is no database; otherwise it reports true without checking
		// how many rows were deleted.
		if (db == null) {
			return false;
		}

		// Deletes rows but keeps the table. Because _id uses AUTOINCREMENT, new rows go on
		// numbering after the highest id used before.
		StringBuilder sql = new StringBuilder(" DELETE FROM lecture_list");
		db.execSQL(sql.append(";").toString());
		return true;
	}

	/**
	 * 저장된 모든 주간 강의 시간표를 삭제
	 */
	public boolean deleteAllWeekData(SQLiteDatabase db) {
		if (db == null) {
			return false;
		}

		// Same as deleteAllDayData but for lecture_list_week; no insert method in this class
		// writes to that table.
		StringBuilder sql = new StringBuilder(" DELETE FROM lecture_list_week");
		db.execSQL(sql.append(";").toString());
		return true;
	}
}
