/*
 * Extends the parent question item with lesson, audio, choice, answer, type and stem fields, and
 * extends its parcel layout: the parent's ID and Title come first, then this class's fields.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;

public class ItemQuestionInListneningListS extends ItemQuestionInLsit {
    //单个的题目记录(题号)
    public String LID;            //LessonID
    public String Audio;
    public String Choice;
    public String Answer;
    public int Type;
    public String TitleStem;

    public ItemQuestionInListneningListS(String ID, String title) {
        super(ID, title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Super comes first because the Parcel constructor calls super(in) before reading its own
        // fields, so both sides keep ID and Title at the front.
        super.writeToParcel(dest, flags);
        dest.writeString(this.LID);
        dest.writeString(this.Audio);
        dest.writeString(this.Choice);
        dest.writeString(this.Answer);
        dest.writeInt(this.Type);
        dest.writeString(this.TitleStem);
    }

    protected ItemQuestionInListneningListS(Parcel in) {
        super(in);
        this.LID = in.readString();
        this.Audio = in.readString();
        this.Choice = in.readString();
        this.Answer = in.readString();
        this.Type = in.readInt();
        this.TitleStem = in.readString();
    }

    /**
     * Has its own CREATOR, so unpacking a parcel yields this subclass with all its fields rather
     * than the parent's two-field object.
     */
    public static final Creator<ItemQuestionInListneningListS> CREATOR = new Creator<ItemQuestionInListneningListS>() {
        @Override
        public ItemQuestionInListneningListS createFromParcel(Parcel source) {
            return new ItemQuestionInListneningListS(source);
        }

        @Override
        public ItemQuestionInListneningListS[] newArray(int size) {
            return new ItemQuestionInListneningListS[size];
        }
    };
}
