/*
 * Holds a package name, a time string, an int resBg and the string s1, and parcels them in resBg,
 * packageName, s1, packageTime order, which the Parcel constructor mirrors. The two-argument
 * constructor leaves s1 null and resBg 0. The four-argument constructor takes packageTime before
 * s1, which differs from the field order.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemexcellentPackageentrance implements Parcelable {
    public int resBg;
    public String packageName;
    public String s1;
    public String packageTime;

    public ItemexcellentPackageentrance(String packageName, String packageTime) {
        this.packageName = packageName;
        this.packageTime = packageTime;
    }

    public ItemexcellentPackageentrance(String packageName, String packageTime, String s1, int resBg) {
        this.packageName = packageName;
        this.packageTime = packageTime;
        this.s1 = s1;
        this.resBg = resBg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * resBg is written first as an int. Moving it among the strings without changing the Parcel
     * constructor to match would read string bytes as the int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resBg);
        dest.writeString(this.packageName);
        dest.writeString(this.s1);
        dest.writeString(this.packageTime);
    }

    protected ItemexcellentPackageentrance(Parcel in) {
        this.resBg = in.readInt();
        this.packageName = in.readString();
        this.s1 = in.readString();
        this.packageTime = in.readString();
    }

    public static final Parcelable.Creator<ItemexcellentPackageentrance> CREATOR = new Parcelable.Creator<ItemexcellentPackageentrance>() {
        @Override
        public ItemexcellentPackageentrance createFromParcel(Parcel source) {
            return new ItemexcellentPackageentrance(source);
        }

        @Override
        public ItemexcellentPackageentrance[] newArray(int size) {
            return new ItemexcellentPackageentrance[size];
        }
    };
}
