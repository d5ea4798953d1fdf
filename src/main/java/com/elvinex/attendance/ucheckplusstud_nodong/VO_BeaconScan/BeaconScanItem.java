/*
 * Base record for beacon scan entries that can be sent through an Android Parcel. It holds a
 * single int type, which starts at -1 until a caller sets it.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_BeaconScan;

import android.os.Parcel;
import android.os.Parcelable;

public class BeaconScanItem implements Parcelable {
	public int type = -1;

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// BeaconScanListItem writes this same int first, so type stays the leading value in both
		// parcel layouts.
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

	public static final Creator CREATOR = new Creator()
	{
		@Override
		public BeaconScanItem createFromParcel(Parcel source)
		{
			return new BeaconScanItem(source);
		}

		@Override
		public BeaconScanItem[] newArray(int size)
		{
			return new BeaconScanItem[size];
		}
	};

	public BeaconScanItem() {

	}

	public BeaconScanItem(Parcel src) {
		readFromParcel(src);
	}
}
