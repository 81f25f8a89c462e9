/*
 * Parcels six string fields and an int Classification. writeToParcel writes Analysis, ID, Title,
 * TitleStem, LRCPath, Classification, Audio, and the Parcel constructor reads them back in that
 * order. No constructor takes values: the no-arg one leaves the strings null and Classification 0,
 * so values have to be assigned to the public fields.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionSpokenL implements Parcelable {

    public String Analysis;
    public String ID;
    public String Title;
    public String TitleStem;
    public String LRCPath;
    public int Classification;
    public String Audio;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Analysis);
        dest.writeString(this.ID);
        dest.writeString(this.Title);
        dest.writeString(this.TitleStem);
        dest.writeString(this.LRCPath);
        dest.writeInt(this.Classification);
        dest.writeString(this.Audio);
    }

    /**
     * Declared explicitly because declaring QuestionSpokenL(Parcel) stops Java from generating a
     * default constructor.
     */
    public QuestionSpokenL() {
    }

    protected QuestionSpokenL(Parcel in) {
        this.Analysis = in.readString();
        this.ID = in.readString();
        this.Title = in.readString();
        this.TitleStem = in.readString();
        this.LRCPath = in.readString();
        this.Classification = in.readInt();
        this.Audio = in.readString();
    }

    public static final Parcelable.Creator<QuestionSpokenL> CREATOR = new Parcelable.Creator<QuestionSpokenL>() {
        @Override
        public QuestionSpokenL createFromParcel(Parcel source) {
            return new QuestionSpokenL(source);
        }

        @Override
        public QuestionSpokenL[] newArray(int size) {
            return new QuestionSpokenL[size];
        }
    };
}
