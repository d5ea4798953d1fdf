/*
 * Beacon scan row that adds seven beacon fields to the inherited type and flattens them all into a
 * Parcel. It restores them through the Parcel constructor, which calls the overridden
 * readFromParcel.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_BeaconScan;

import android.os.Parcel;
import android.os.Parcelable;

public class BeaconScanListItem extends BeaconScanItem implements Parcelable {
	public String rssi;
	public String localName;
	public String macAddress;
	public int major;
	public int minor;
	public String uuid;
	public int txPower;

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest. writeInt(type);

		dest.writeString(rssi);
		dest.writeString(localName);
		dest.writeString(macAddress);
		dest.writeInt(major);
		dest.writeInt(minor);
		dest.writeString(uuid);
		dest.writeInt(txPower);
	}

	@Override
	public void readFromParcel(Parcel src)
	{
		// Reads must mirror writeToParcel exactly: type as an int, three strings, two ints, a
		// string, then an int. Reordering either side would misalign every later value.
		type = src.readInt();

		rssi = src.readString();
		localName = src.readString();
		macAddress = src.readString();
		major = src.readInt();
		minor = src.readInt();
		uuid = src.readString();
		txPower = src.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This CREATOR hides the inherited one, so a parcel naming this class rebuilds a
	 * BeaconScanListItem rather than a base item carrying only type.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public BeaconScanListItem createFromParcel(Parcel source)
		{
			return new BeaconScanListItem(source);
		}

		@Override
		public BeaconScanListItem[] newArray(int size)
		{
			return new BeaconScanListItem[size];
		}
	};

	public BeaconScanListItem(Parcel src) {
		readFromParcel(src);
	}

	public BeaconScanListItem() {

	}
}
