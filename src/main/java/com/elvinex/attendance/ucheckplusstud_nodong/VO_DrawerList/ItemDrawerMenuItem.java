/*
 * Drawer entry that adds a name string to the inherited type value.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_DrawerList;

public class ItemDrawerMenuItem extends DrawerMenuItem {
	public String itemName;

	public ItemDrawerMenuItem() {}
}
