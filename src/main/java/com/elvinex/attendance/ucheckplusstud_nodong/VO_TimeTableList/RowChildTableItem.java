/*
 * Child timetable row that adds lecture string and int fields to the inherited type. It has no
 * logic, so each new field starts as null or zero.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_TimeTableList;

public class RowChildTableItem extends TimeTableItem{
    public String auto_attend_yn, curriculum_nm, student_no, b_maddr, roomNm, teacherNm, local_name, day_week,
    lecture_start_time, lecture_end_time, attend_use_yn;
    public int lecture_no, lecture_type;
}
