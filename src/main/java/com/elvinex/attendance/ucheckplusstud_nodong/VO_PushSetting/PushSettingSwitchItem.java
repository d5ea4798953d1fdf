/*
 * Push-setting row that adds key, isYn, titleMsg and descriptionMsg strings to the inherited type,
 * and parcels all five fields. Both parcel methods are overridden without calling super and write
 * or read the type themselves, giving the layout type, key, isYn, titleMsg, descriptionMsg.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_PushSetting;

import android.os.Parcel;
import android.os.Parcelable;

public class PushSettingSwitchItem extends PushSettingItem implements Parcelable{
    public String key, isYn, titleMsg, descriptionMsg;

    public PushSettingSwitchItem() {
    }

    /**
     * The implicit superclass constructor first sets type to -1, then the overridden
     * readFromParcel fills all five fields.
     */
    public PushSettingSwitchItem(Parcel src) {
        readFromParcel(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(key);
        dest.writeString(isYn);
        dest.writeString(titleMsg);
        dest.writeString(descriptionMsg);
    }

    @Override
    public void readFromParcel(Parcel src) {
        type = src.readInt();
        key = src.readString();
        isYn = src.readString();
        titleMsg = src.readString();
        descriptionMsg = src.readString();
    }

    /**
     * This CREATOR hides the parent's static one, so unparcelling through it yields a switch item
     * rather than a bare PushSettingItem.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public PushSettingSwitchItem createFromParcel(Parcel src) {
            return new PushSettingSwitchItem(src);
        }

        @Override
        public PushSettingSwitchItem[] newArray(int size) {
            return new PushSettingSwitchItem[size];
        }
    };
}
