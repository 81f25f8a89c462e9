/*
 * Parcels a title and two independent flags. Nothing in the class keeps yes and no exclusive, so
 * both can be true or both false.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemYesOrNo implements Parcelable {
    public String title;
    public boolean yes;
    public boolean no;

    public ItemYesOrNo(String title, boolean yes, boolean no) {
        this.title = title;
        this.yes = yes;
        this.no = no;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each flag is written as one byte, 1 or 0. ItemYesOrNo(Parcel) maps any nonzero byte back to
     * true and must read title, yes, no in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeByte(this.yes ? (byte) 1 : (byte) 0);
        dest.writeByte(this.no ? (byte) 1 : (byte) 0);
    }

    protected ItemYesOrNo(Parcel in) {
        this.title = in.readString();
        this.yes = in.readByte() != 0;
        this.no = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ItemYesOrNo> CREATOR = new Parcelable.Creator<ItemYesOrNo>() {
        @Override
        public ItemYesOrNo createFromParcel(Parcel source) {
            return new ItemYesOrNo(source);
        }

        @Override
        public ItemYesOrNo[] newArray(int size) {
            return new ItemYesOrNo[size];
        }
    };
}
