/*
 * University list entry that adds an isSelect flag and eleven customer and feature strings to the
 * inherited type, and passes them all through a Parcel. Both parcel methods are overridden and
 * handle type themselves instead of calling super. The static CREATOR rebuilds entries through the
 * Parcel constructor.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_UnivList;

import android.os.Parcel;
import android.os.Parcelable;

public class UnivItemRegistUnivListItem extends RegistUnivListItem implements Parcelable {
    public int isSelect;
    public String customer_code, customer_name, customer_url, customer_ename, mobile_open_yn, customer_contacts, kakao_pf_yn, kakao_pf_url, fingerprint_use_yn, authcode_use_yn, home_url;

    public UnivItemRegistUnivListItem() {
    }

    /**
     * The implicit parent constructor sets type to -1 first. The overridden readFromParcel then
     * replaces it with the parcelled value.
     */
    public UnivItemRegistUnivListItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Delegates to the parent, which returns 0, meaning the parcel holds no file descriptors.
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is type, isSelect, then the strings from customer_code to home_url.
        // readFromParcel must consume them in exactly this sequence, or fields shift into one
        // another.
        dest.writeInt(type);
        dest.writeInt(isSelect);
        dest.writeString(customer_code);
        dest.writeString(customer_name);
        dest.writeString(customer_url);
        dest.writeString(customer_ename);
        dest.writeString(mobile_open_yn);
        dest.writeString(customer_contacts);
        dest.writeString(kakao_pf_yn);
        dest.writeString(kakao_pf_url);
        dest.writeString(fingerprint_use_yn);
        dest.writeString(authcode_use_yn);
        dest.writeString(home_url);
    }

    @Override
    public void readFromParcel(Parcel in) {
        // This mirrors writeToParcel field by field. Inserting a field in only one of the two
        // methods corrupts every field after it.
        type = in.readInt();
        isSelect = in.readInt();
        customer_code = in.readString();
        customer_name = in.readString();
        customer_url = in.readString();
        customer_ename = in.readString();
        mobile_open_yn = in.readString();
        customer_contacts = in.readString();
        kakao_pf_yn = in.readString();
        kakao_pf_url = in.readString();
        fingerprint_use_yn = in.readString();
        authcode_use_yn = in.readString();
        home_url = in.readString();
    }

    /**
     * This hides the parent's CREATOR, so unparcelling through this class returns the full entry
     * rather than a bare RegistUnivListItem.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public UnivItemRegistUnivListItem createFromParcel(Parcel in) {
            return new UnivItemRegistUnivListItem(in);
        }

        @Override
        public UnivItemRegistUnivListItem[] newArray(int size) {
            return new UnivItemRegistUnivListItem[size];
        }
    };
}
