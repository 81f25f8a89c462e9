/*
 * Holds an ID and Title and carries them through an Android Parcel as two strings. Subclasses
 * append their own fields after these by calling the parent's writeToParcel and Parcel constructor
 * first.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemQuestionInLsit implements Parcelable {
    public String ID;
    public String Title;

    public ItemQuestionInLsit(String ID, String title) {
        this.ID = ID;
        Title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ID);
        dest.writeString(this.Title);
    }

    /**
     * Protected so subclass Parcel constructors can read ID and Title before their own fields.
     */
    protected ItemQuestionInLsit(Parcel in) {
        this.ID = in.readString();
        this.Title = in.readString();
    }

    public static final Creator<ItemQuestionInLsit> CREATOR = new Creator<ItemQuestionInLsit>() {
        @Override
        public ItemQuestionInLsit createFromParcel(Parcel source) {
            return new ItemQuestionInLsit(source);
        }

        @Override
        public ItemQuestionInLsit[] newArray(int size) {
            return new ItemQuestionInLsit[size];
        }
    };
}
