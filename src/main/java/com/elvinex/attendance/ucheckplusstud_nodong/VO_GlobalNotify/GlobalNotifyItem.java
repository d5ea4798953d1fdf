/*
 * Plain holder of five string fields for a global notice, with no methods or parcelling.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_GlobalNotify;

public class GlobalNotifyItem {
	public String globalNotifyNo;
	public String globalNotifyContents;
	public String globalNotifyStartDate;
	public String globalNotifyEndDate;
	public String globalNotifyTitle;
}
