/*
 * Calendar grid entry for a weekday heading that parcels the inherited type followed by one string
 * label.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_Calendar;

import android.os.Parcel;

public class CalendarLabelGridItem extends CalendarItem {
	public String dayOfWeekStr;

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(type);
		dest.writeString(dayOfWeekStr);
	}

	@Override
	public void readFromParcel(Parcel src)
	{
		type = src.readInt();
		// This read must follow the type read to match writeToParcel. A null dayOfWeekStr survives
		// the round trip as null.
		dayOfWeekStr = src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator CREATOR = new Creator()
	{
		@Override
		public CalendarLabelGridItem createFromParcel(Parcel source)
		{
			return new CalendarLabelGridItem(source);
		}

		@Override
		public CalendarLabelGridItem[] newArray(int size)
		{
			return new CalendarLabelGridItem[size];
		}
	};

	public CalendarLabelGridItem() {

	}

	public CalendarLabelGridItem(Parcel src) {
		readFromParcel(src);
	}
}
