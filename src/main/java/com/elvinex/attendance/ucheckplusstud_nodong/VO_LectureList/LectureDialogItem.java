/*
 * Lecture list entry with the same ten fields as CalendarVO, but with no Parcel support.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList;

public class LectureDialogItem extends LectureItem {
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
}
