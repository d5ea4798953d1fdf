/*
 * Groups a dayOfWeek string with its child rows. The list starts empty rather than null.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_TimeTableList;

import java.util.ArrayList;

public class RowTimeTableItem extends TimeTableItem {
    public String dayOfWeek;
    public ArrayList<RowChildTableItem> rowChildArr = new ArrayList<>();
}
