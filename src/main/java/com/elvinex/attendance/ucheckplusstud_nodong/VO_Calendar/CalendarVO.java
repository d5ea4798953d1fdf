/*
 * Lecture record shown under a calendar day, flattened into a Parcel as one int followed by nine
 * strings and restored in the same order. It does not extend CalendarItem, so it carries no type
 * value. CalendarDayGridItem nests lists of it through CREATOR.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_Calendar;

import android.os.Parcel;
import android.os.Parcelable;

public class CalendarVO implements Parcelable {
	public int lecture_no;
	public String student_no;
	public String lecture_nm;
	public String teacher_nm;
	public String room_nm;
	public String start_time;
	public String end_time;
	public String lecture_type;
	public String attend_use_yn;
	public String out_check_yn;

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest. writeInt(lecture_no);
		dest. writeString(student_no);
		dest. writeString(lecture_nm);
		dest. writeString(teacher_nm);
		dest. writeString(room_nm);
		dest. writeString(start_time);
		dest. writeString(end_time);
		dest. writeString(lecture_type);
		dest. writeString(attend_use_yn);
		dest. writeString(out_check_yn);
	}

	public void readFromParcel(Parcel src)
	{
		// Reads must stay in write order. For example, dropping the student_no read would put the
		// student_no value into lecture_nm and shift every later field by one.
		lecture_no = src.readInt();
		student_no = src.readString();
		lecture_nm = src.readString();
		teacher_nm = src.readString();
		room_nm = src.readString();
		start_time = src.readString();
		end_time = src.readString();
		lecture_type = src.readString();
		attend_use_yn = src.readString();
		out_check_yn = src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator CREATOR = new Creator()
	{
		@Override
		public CalendarVO createFromParcel(Parcel source)
		{
			return new CalendarVO(source);
		}

		@Override
		public CalendarVO[] newArray(int size)
		{
			return new CalendarVO[size];
		}
	};

	/**
	 * The no-arg constructor leaves lecture_no at 0 and all nine strings null.
	 */
	public CalendarVO() {

	}

	public CalendarVO(Parcel src) {
		readFromParcel(src);
	}
}
