/*
 * Holds an int resBg and three strings and carries them through an Android Parcel. writeToParcel
 * and the Parcel constructor must keep the same field order and types, or every value after the
 * first mismatch is read into the wrong field.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 标准课的每一个条目
 */
public class ItemNormalPackage implements Parcelable {
    public int resBg;
    public String packageName, price;
    public String packageTime;

    /**
     * Leaves price null and resBg 0; both are still parcelled.
     */
    public ItemNormalPackage(String packageName, String packageTime) {
        this.packageName = packageName;
        this.packageTime = packageTime;
    }

    public ItemNormalPackage(String packageName, String packageTime, String price, int resBg) {
        this.packageName = packageName;
        this.packageTime = packageTime;
        this.price = price;
        this.resBg = resBg;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first; moving it on only one side would shift every string read after it.
        dest.writeInt(this.resBg);
        dest.writeString(this.packageName);
        dest.writeString(this.price);
        dest.writeString(this.packageTime);
    }

    /**
     * Mirrors writeToParcel: resBg, packageName, price, packageTime.
     */
    protected ItemNormalPackage(Parcel in) {
        this.resBg = in.readInt();
        this.packageName = in.readString();
        this.price = in.readString();
        this.packageTime = in.readString();
    }

    /**
     * Android reads this static field by name to rebuild ItemNormalPackage objects from a Parcel.
     */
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
