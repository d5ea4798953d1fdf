/*
 * Plain drawer menu entry with an int type that defaults to -1, without parcelling.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_DrawerList;

public class DrawerMenuItem {
	public int type = -1;

	public DrawerMenuItem() {

	}
}
