/*
 * Base parcelable push-setting item that carries only an int type, which stays -1 until something
 * sets it. PushSettingSwitchItem extends it and redefines the whole parcel layout, so these parcel
 * methods describe plain instances only.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_PushSetting;

import android.os.Parcel;
import android.os.Parcelable;

public class PushSettingItem implements Parcelable{
    public int type = -1;

    public PushSettingItem() {
    }

    public PushSettingItem(Parcel src) {
        readFromParcel(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
    }

    public void readFromParcel(Parcel src) {
        // The Parcel constructor calls this, so an unparcelled item's type replaces the -1
        // default.
        type = src.readInt();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public PushSettingItem createFromParcel(Parcel src) {
            return new PushSettingItem(src);
        }

        @Override
        public PushSettingItem[] newArray(int size) {
            return new PushSettingItem[size];
        }
    };
}
