/*
 * Holds three strings and moves them through an Android Parcel. writeToParcel writes TimeLength,
 * path and ID in that order, and the protected Parcel constructor, which CREATOR calls when a
 * parcel is unpacked, reads them back in the same order.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 录音列表中的一个条目
 */

public class ItemInRecordlist implements Parcelable{
    public String TimeLength;
    public String path;
    public String ID;


    /**
     * Leaves ID null; Parcel writes a null string and reads it back as null, so such items still
     * parcel.
     */
    public ItemInRecordlist(String timeLength, String path) {
        TimeLength = timeLength;
        this.path = path;
    }

    public ItemInRecordlist(String timeLength, String path, String id) {
        TimeLength = timeLength;
        this.path = path;
        this.ID = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.TimeLength);
        dest.writeString(this.path);
        dest.writeString(this.ID);
    }

    protected ItemInRecordlist(Parcel in) {
        this.TimeLength = in.readString();
        this.path = in.readString();
        this.ID = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances; newArray only allocates the
     * empty typed array.
     */
    public static final Creator<ItemInRecordlist> CREATOR = new Creator<ItemInRecordlist>() {
        @Override
        public ItemInRecordlist createFromParcel(Parcel source) {
            return new ItemInRecordlist(source);
        }

        @Override
        public ItemInRecordlist[] newArray(int size) {
            return new ItemInRecordlist[size];
        }
    };
}
