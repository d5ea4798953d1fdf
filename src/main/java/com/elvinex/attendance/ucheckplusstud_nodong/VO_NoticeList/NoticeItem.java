/*
 * Base Parcelable for notice list entries that writes and reads just an int type, which starts at
 * -1.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_NoticeList;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeItem implements Parcelable {
	public int type = -1;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// NoticeRowItem also writes this int first, so type leads the parcel for both classes.
		dest.writeInt(type);
	}

	public void readFromParcel(Parcel src) {
		type = src.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public NoticeItem createFromParcel(Parcel source) {
			return new NoticeItem(source);
		}

		@Override
		public NoticeItem[] newArray(int size) {
			return new NoticeItem[size];
		}
	};

	public NoticeItem() {
	}

	public NoticeItem(Parcel src) {
		readFromParcel(src);
	}
}
