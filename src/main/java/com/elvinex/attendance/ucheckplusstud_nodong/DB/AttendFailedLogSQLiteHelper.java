package com.elvinex.attendance.ucheckplusstud_nodong.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;

import java.util.Date;

/**
 * Keeps attendance failure reasons in one table, log_list. Unlike the lecture table, its rows are
 * carried over on a schema upgrade.
 */
public class AttendFailedLogSQLiteHelper extends SQLiteOpenHelper{
	
	public AttendFailedLogSQLiteHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dbName, factory, version);
	}

	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append(" CREATE TABLE IF NOT EXISTS log_list (");
		sql.append("  _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sql.append("  log TEXT NOT NULL,");
		sql.append("  log_date NUMERIC NOT NULL );");
		
		db.execSQL(sql.toString());
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rows are read before the drop and written back after onCreate. Each copied row gets a
		// new _id and the current time as log_date, so the original timestamps are not kept.
		SparseArray<String> array = selectLog(db);
		db.execSQL("DROP TABLE IF EXISTS log_list");
		onCreate(db);
		
		if(array != null && array.size() > 0) {
			for(int i=0; i<array.size(); i++) {
				insertLog(db, array.valueAt(i));
			}
		}
	}

	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade discards all stored logs without copying them.
		db.execSQL("DROP TABLE IF EXISTS log_list");
		onCreate(db);
	}

	/**
	 * 출석에 실패시 실패한 이유를 기록한다.
	 * @param db : 데이터베이스
	 * @param log : 출석에 실패한 이유 기록
	 * @return boolean type 추가 성공 여부 return
	 */
	public boolean insertLog(SQLiteDatabase db, String log) {
		if(db == null || TextUtils.isEmpty(log))
			return false;
		
		ContentValues cv = new ContentValues();
		cv.put("log", log);
		// log_date holds epoch milliseconds.
		cv.put("log_date", new Date().getTime());
		
		if( db.insert("log_list", null, cv) == -1)	{
			return false;
		}else {
			ULog.e("출석 로그 기록 성공");
			return true;
		}
	}

	/**
	 * 저장된 출석 실패 로그를 삭제한다.
	 * @param db : 데이터베이스
	 * @param seq : 삭제할 로그의 _id 값
	 * @return boolean type 로그 삭제 성공 여부 0보다 크면 참...
	 */
	public boolean deleteLog(SQLiteDatabase db, int seq) {
		// Returns false when no row has this _id.
		return db.delete("log_list", "_id=" + Integer.toString(seq), null) > 0;
	}

	/**
	 * 저장된 모든 출석 에러로그를 읽어온다.
	 * @param db : 데이터베이스
	 */
	public SparseArray<String> selectLog(SQLiteDatabase db) {
		SparseArray<String> sparseArray = new SparseArray<String>();

		String sql = "SELECT _id, log FROM log_list;";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();

		// On an empty table the count is 0, so the loop is skipped. Otherwise it stops once the
		// position passes the last row.
		while (cursor.getCount() > 0 && cursor.getCount() > cursor.getPosition()) {
			int key = cursor.getInt(cursor.getColumnIndex("_id")); 
			String value = cursor.getString(cursor.getColumnIndex("log"));

			if (sparseArray.indexOfKey(key) < 0){
				sparseArray.put(key, value);
			}
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return sparseArray;
	}
}
