/*
 * Base parcelable entry for the university list that carries only an int type, which defaults to
 * -1. UnivItemRegistUnivListItem extends it and writes its own complete parcel layout, so these
 * methods cover plain instances only.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_UnivList;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistUnivListItem implements Parcelable {
    public int type = -1;

    public RegistUnivListItem() {
    }

    public RegistUnivListItem(Parcel src) {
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
        // The Parcel constructor relies on this to overwrite the -1 default with the parcelled
        // type.
        type = src.readInt();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public RegistUnivListItem createFromParcel(Parcel src) {
            return new RegistUnivListItem(src);
        }

        @Override
        public RegistUnivListItem[] newArray(int size) {
            return new RegistUnivListItem[size];
        }
    };
}
