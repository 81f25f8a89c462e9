package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 标准课的每一个条目
 */
public class ItemNormalPackage implements Parcelable {
    public int resBg;
    /**
     * s1 holds the price.
     */
    public String packageName, s1;//S1是价格
    public String packageTime;

    /**
     * Leaves s1 null and resBg 0; both are still parcelled.
     */
    public ItemNormalPackage(String packageName, String packageTime) {
        this.packageName = packageName;
        this.packageTime = packageTime;
    }

    public ItemNormalPackage(String packageName, String packageTime, String s1, int resBg) {
        this.packageName = packageName;
        this.packageTime = packageTime;
        this.s1 = s1;
        this.resBg = resBg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int is written first and strings after. The Parcel constructor must read them in
        // this same order.
        dest.writeInt(this.resBg);
        dest.writeString(this.packageName);
        dest.writeString(this.s1);
        dest.writeString(this.packageTime);
    }

    /**
     * Mirrors writeToParcel: resBg, packageName, s1, packageTime.
     */
    protected ItemNormalPackage(Parcel in) {
        this.resBg = in.readInt();
        this.packageName = in.readString();
        this.s1 = in.readString();
        this.packageTime = in.readString();
    }

    public static final Creator<ItemNormalPackage> CREATOR = new Creator<ItemNormalPackage>() {
        @Override
        public ItemNormalPackage createFromParcel(Parcel source) {
            return new ItemNormalPackage(source);
        }

        @Override
        public ItemNormalPackage[] newArray(int size) {
            return new ItemNormalPackage[size];
        }
    };
}
