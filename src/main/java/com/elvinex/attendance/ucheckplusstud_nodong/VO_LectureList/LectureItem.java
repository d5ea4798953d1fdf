/*
 * Adds an int type, defaulting to -1, to ExpandableListItem for lecture list rows.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList;

import com.elvinex.attendance.ucheckplusstud_nodong.View.ExpandingListView.ExpandableListItem;

public class LectureItem extends ExpandableListItem {
	public int type = -1;

	public LectureItem() {

	}
}
