/*
 * Holds one objection reason as a code and its display string, and carries it across Android
 * Parcel boundaries. The static CREATOR rebuilds an instance through the Parcel constructor, which
 * hands off to readFromParcel.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_ObjectionCode;

import android.os.Parcel;
import android.os.Parcelable;

public class ObjectionReasonSpinnerItem implements Parcelable{
    public String objectionReasonCode, objectionReasonString;

    public ObjectionReasonSpinnerItem() {
    }

    public ObjectionReasonSpinnerItem(Parcel src) {
        readFromParcel(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectionReasonCode);
        dest.writeString(objectionReasonString);
    }

    /**
     * Reads must follow the write order exactly, code first and then string. Swapping them would
     * silently exchange the two fields.
     */
    public void readFromParcel(Parcel src) {
        objectionReasonCode = src.readString();
        objectionReasonString = src.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ObjectionReasonSpinnerItem createFromParcel(Parcel src) {
            return new ObjectionReasonSpinnerItem(src);
        }

        @Override
        public ObjectionReasonSpinnerItem[] newArray(int size) {
            return new ObjectionReasonSpinnerItem[size];
        }
    };
}
