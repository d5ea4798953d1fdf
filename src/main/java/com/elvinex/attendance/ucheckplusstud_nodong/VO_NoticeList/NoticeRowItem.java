/*
 * Notice list row that adds two ints and four strings to the inherited type, all parcelled in a
 * fixed order. The Parcel constructor rebuilds it through the overridden readFromParcel.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_NoticeList;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeRowItem extends NoticeItem implements Parcelable {
	public int notify_no;
	public int read_yn;
	public String notify_type;
	public String notify_title;
	public String notify_date;
	public String file_yn;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);

		dest.writeInt(notify_no);
		dest.writeInt(read_yn);
		dest.writeString(notify_type);
		dest.writeString(notify_title);
		dest.writeString(notify_date);
		dest.writeString(file_yn);
	}

	@Override
	public void readFromParcel(Parcel src) {
		type = src.readInt();

		// After type, the order is two ints and then four strings. read_yn is an int here and must
		// be read with readInt to match writeToParcel.
		notify_no = src.readInt();
		read_yn = src.readInt();
		notify_type = src.readString();
		notify_title = src.readString();
		notify_date = src.readString();
		file_yn = src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This hides NoticeItem's CREATOR, so unparceling this class returns a NoticeRowItem with its
	 * row fields filled.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public NoticeRowItem createFromParcel(Parcel source) {
			return new NoticeRowItem(source);
		}

		@Override
		public NoticeRowItem[] newArray(int size) {
			return new NoticeRowItem[size];
		}
	};

	public NoticeRowItem(Parcel src) {
		readFromParcel(src);
	}

	/**
	 * The no-arg constructor leaves type at -1 for callers to set.
	 */
	public NoticeRowItem() {

	}
}
