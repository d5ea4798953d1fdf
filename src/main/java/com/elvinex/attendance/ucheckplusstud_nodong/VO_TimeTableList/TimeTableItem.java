/*
 * Common base for timetable entries, whose type defaults to -1 until set.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_TimeTableList;

public class TimeTableItem {
    public int type = -1;
}
