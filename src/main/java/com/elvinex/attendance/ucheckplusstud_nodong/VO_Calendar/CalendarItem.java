/*
 * Base Parcelable for calendar grid entries. It carries only an int type, defaulting to -1, which
 * subclasses write first and read back first before their own fields.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_Calendar;

import android.os.Parcel;
import android.os.Parcelable;

public class CalendarItem implements Parcelable {
	public int type = -1;

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest. writeInt(type);
	}

	public void readFromParcel(Parcel src)
	{
		type = src.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Unparceling a plain CalendarItem goes through this creator, while the day and label
	 * subclasses each declare their own.
	 */
	public static final Creator CREATOR = new Creator()
	{
		@Override
		public CalendarItem createFromParcel(Parcel source)
		{
			return new CalendarItem(source);
		}

		@Override
		public CalendarItem[] newArray(int size)
		{
			return new CalendarItem[size];
		}
	};

	public CalendarItem() {

	}

	public CalendarItem(Parcel src) {
		readFromParcel(src);
	}

}
