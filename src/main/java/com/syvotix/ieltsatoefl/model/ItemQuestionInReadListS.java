/*
 * Carries seven question fields through an Android Parcel, and its only constructor reads from a
 * Parcel.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 阅读题目的对象
 *
 */
public class ItemQuestionInReadListS implements Parcelable{
    public String ID;
    public String RID;
    public String Title;
    public String Choice;
    public String Answer;
    public int Type;
    public String TitleStem;

    /**
     * Reads in the order writeToParcel writes: ID, RID, Title, Choice, Answer, the int Type, then
     * TitleStem. Type is the only int, so it must stay sixth on both sides.
     */
    protected ItemQuestionInReadListS(Parcel in) {
        ID=in.readString();
        RID=in.readString();
        Title=in.readString();
        Choice=in.readString();
        Answer=in.readString();
        Type=in.readInt();
        TitleStem=in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ID);
        dest.writeString(this.RID);
        dest.writeString(this.Title);
        dest.writeString(this.Choice);
        dest.writeString(this.Answer);
        dest.writeInt(this.Type);
        dest.writeString(this.TitleStem);
    }

    /**
     * Android finds this static field to rebuild objects; createFromParcel just calls the Parcel
     * constructor.
     */
    public static final Creator<ItemQuestionInReadListS> CREATOR = new Creator<ItemQuestionInReadListS>() {
        @Override
        public ItemQuestionInReadListS createFromParcel(Parcel in) {
            return new ItemQuestionInReadListS(in);
        }

        @Override
        public ItemQuestionInReadListS[] newArray(int size) {
            return new ItemQuestionInReadListS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
