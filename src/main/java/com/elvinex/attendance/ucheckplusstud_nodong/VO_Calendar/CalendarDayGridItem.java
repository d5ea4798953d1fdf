/*
 * Calendar grid cell for one day, parcelled field by field in a fixed order. It holds an int flag,
 * the weekday, year, month and day strings, and a list of CalendarVO lectures. The lecture list
 * goes last in the parcel, and readFromParcel rebuilds it through CalendarVO.CREATOR.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_Calendar;

import android.os.Parcel;

import java.util.ArrayList;

public class CalendarDayGridItem extends CalendarItem {
	public int isRealBlock;
	public int dayOfWeek;

	public String yearString;
	public String monthString;
	public String dayString;

	public ArrayList<CalendarVO> lectureArr;

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Field order here must match readFromParcel line for line, with the typed list as the
		// final entry.
		dest.writeInt(type);
		dest.writeInt(isRealBlock);
		dest.writeInt(dayOfWeek);
		dest.writeString(yearString);
		dest.writeString(monthString);
		dest.writeString(dayString);
		// The list is written with CalendarVO's own Parcelable methods.
		dest.writeTypedList(lectureArr);
	}

	@Override
	public void readFromParcel(Parcel src)
	{
		type = src.readInt();
		isRealBlock = src.readInt();
		dayOfWeek = src.readInt();
		yearString = src.readString();
		monthString = src.readString();
		dayString = src.readString();
		// A null lectureArr is written as a null marker by writeTypedList and comes back here as
		// null, not as an empty list, so readers must check before iterating.
		lectureArr = src.createTypedArrayList(CalendarVO.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator CREATOR = new Creator()
	{
		@Override
		public CalendarDayGridItem createFromParcel(Parcel source)
		{
			return new CalendarDayGridItem(source);
		}

		@Override
		public CalendarDayGridItem[] newArray(int size)
		{
			return new CalendarDayGridItem[size];
		}
	};

	public CalendarDayGridItem() {

	}

	public CalendarDayGridItem(Parcel src) {
		readFromParcel(src);
	}
}
