/*
 * Holds a label string plus four drawable ids and carries them across Android components through a
 * Parcel. writeToParcel and the Parcel constructor must use the same field order, which is text,
 * top, bottom, right, left rather than the constructor's left, top, right, bottom. CREATOR is what
 * Parcel uses to rebuild instances and arrays.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemText implements Parcelable {
    public String text;
    public int drawableLeftId;
    public int drawableTopid;
    public int drawableRightId;
    public int drawableBottomId;

    /**
     * Leaves all four drawable ids at their default of 0.
     */
    public ItemText(String text) {
        this.text = text;
    }

    public ItemText(String text, int drawableLeftId, int drawableTopid, int drawableRightId, int drawableBottomId) {
        this.text = text;
        this.drawableTopid = drawableTopid;
        this.drawableBottomId = drawableBottomId;
        this.drawableRightId = drawableRightId;
        this.drawableLeftId = drawableLeftId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match ItemText(Parcel). All four ids are plain ints, so swapping two writeInt
     * calls would not fail; it would swap those drawables on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeInt(this.drawableTopid);
        dest.writeInt(this.drawableBottomId);
        dest.writeInt(this.drawableRightId);
        dest.writeInt(this.drawableLeftId);
    }

    protected ItemText(Parcel in) {
        this.text = in.readString();
        this.drawableTopid = in.readInt();
        this.drawableBottomId = in.readInt();
        this.drawableRightId = in.readInt();
        this.drawableLeftId = in.readInt();
    }

    public static final Parcelable.Creator<ItemText> CREATOR = new Parcelable.Creator<ItemText>() {
        @Override
        public ItemText createFromParcel(Parcel source) {
            return new ItemText(source);
        }

        @Override
        public ItemText[] newArray(int size) {
            return new ItemText[size];
        }
    };
}
