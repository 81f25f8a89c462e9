/*
 * Holds four string fields and carries them through an Android Parcel, written and read in the
 * order ID, TimeLength, Voice, CreateTime.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemQuestionInSpokenListS implements Parcelable {
    public String ID;
    public String TimeLength;             //      录音时长
    public String Voice;                  //      音频url
    public String CreateTime;             //      创建时间

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ID);
        dest.writeString(this.TimeLength);
        dest.writeString(this.Voice);
        dest.writeString(this.CreateTime);
    }

    /**
     * Leaves all four fields null for the caller to set.
     */
    public ItemQuestionInSpokenListS() {
    }

    /**
     * Must read the four strings in the order writeToParcel wrote them.
     */
    protected ItemQuestionInSpokenListS(Parcel in) {
        this.ID = in.readString();
        this.TimeLength = in.readString();
        this.Voice = in.readString();
        this.CreateTime = in.readString();
    }

    /**
     * Used by Android to unpack parcels into this class; newArray allocates the empty typed array.
     */
    public static final Creator<ItemQuestionInSpokenListS> CREATOR = new Creator<ItemQuestionInSpokenListS>() {
        @Override
        public ItemQuestionInSpokenListS createFromParcel(Parcel source) {
            return new ItemQuestionInSpokenListS(source);
        }

        @Override
        public ItemQuestionInSpokenListS[] newArray(int size) {
            return new ItemQuestionInSpokenListS[size];
        }
    };
}
