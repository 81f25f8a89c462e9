/*
 * Holds four string fields about a question. writeToParcel writes them in Analysis, ID, Title,
 * TitleStem order and the Parcel constructor reads them back in that order. All four are strings,
 * so a mismatch between the two would not fail but would silently swap values.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionReadL implements Parcelable {

    public String Analysis;
    public String ID;
    public String Title;
    public String TitleStem;

    /**
     * Takes analysis first, matching the parcel layout, and leaves no field at its default.
     */
    public QuestionReadL(String analysis, String ID, String title, String titleStem) {
        Analysis = analysis;
        this.ID = ID;
        Title = title;
        TitleStem = titleStem;
    }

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
    }

    protected QuestionReadL(Parcel in) {
        this.Analysis = in.readString();
        this.ID = in.readString();
        this.Title = in.readString();
        this.TitleStem = in.readString();
    }

    public static final Parcelable.Creator<QuestionReadL> CREATOR = new Parcelable.Creator<QuestionReadL>() {
        @Override
        public QuestionReadL createFromParcel(Parcel source) {
            return new QuestionReadL(source);
        }

        @Override
        public QuestionReadL[] newArray(int size) {
            return new QuestionReadL[size];
        }
    };
}
