/*
 * List entry holding three ints (type, isSelect, depth) and three strings (sosokCode, sosokString,
 * sosokParentCd) that can be passed through a Parcel. Nothing is initialised, so a no-arg instance
 * holds zeros and nulls until filled.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.VO_Sosok;

import android.os.Parcel;
import android.os.Parcelable;

public class SosokListItem implements Parcelable{
   public int type, isSelect, depth;
   public String sosokCode, sosokString, sosokParentCd;

   public SosokListItem() {
   }

   public SosokListItem(Parcel src) {
      readFromParcel(src);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(type);
      dest.writeInt(isSelect);
      dest.writeInt(depth);
      dest.writeString(sosokCode);
      dest.writeString(sosokString);
      dest.writeString(sosokParentCd);
   }

   /**
    * The ints are read before the strings, mirroring writeToParcel. Any new field must go at the
    * same position in both methods, or every later field is read from the wrong slot.
    */
   public void readFromParcel(Parcel src) {
      type = src.readInt();
      isSelect = src.readInt();
      depth = src.readInt();
      sosokCode = src.readString();
      sosokString = src.readString();
      sosokParentCd = src.readString();
   }

   public static final Creator CREATOR = new Creator() {
      @Override
      public SosokListItem createFromParcel(Parcel src) {
         return new SosokListItem(src);
      }

      @Override
      public SosokListItem[] newArray(int size) {
         return new SosokListItem[size];
      }
   };
}
