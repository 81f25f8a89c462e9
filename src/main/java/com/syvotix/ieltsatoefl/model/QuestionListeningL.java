/*
 * Holds one question and parcels it for passing between Android components: string ID, Title,
 * TitleStem, Audio and Analysis, plus an int Classification. writeToParcel writes ID, Title,
 * TitleStem, Classification, Audio, Analysis, and the Parcel constructor reads them back in the
 * same sequence. Classification is the only int, so its place between TitleStem and Audio must
 * match on both sides, or every later field is read from the wrong bytes.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionListeningL implements Parcelable {

    public String ID;
    public String Title;
    public String TitleStem;
    public int Classification;
    public String Audio;
    public String Analysis;

    /**
     * Parameters follow the parcel order. ID is kept as a string, not a number.
     */
    public QuestionListeningL(String ID, String title, String titleStem, int classification, String audio, String analysis) {
        this.ID = ID;
        Title = title;
        TitleStem = titleStem;
        Classification = classification;
        Audio = audio;
        Analysis = analysis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ID);
        dest.writeString(this.Title);
        dest.writeString(this.TitleStem);
        dest.writeInt(this.Classification);
        dest.writeString(this.Audio);
        dest.writeString(this.Analysis);
    }

    protected QuestionListeningL(Parcel in) {
        this.ID = in.readString();
        this.Title = in.readString();
        this.TitleStem = in.readString();
        this.Classification = in.readInt();
        this.Audio = in.readString();
        this.Analysis = in.readString();
    }

    public static final Parcelable.Creator<QuestionListeningL> CREATOR = new Parcelable.Creator<QuestionListeningL>() {
        @Override
        public QuestionListeningL createFromParcel(Parcel source) {
            return new QuestionListeningL(source);
        }

        @Override
        public QuestionListeningL[] newArray(int size) {
            return new QuestionListeningL[size];
        }
    };
}
