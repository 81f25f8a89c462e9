/*
 * Carries five string fields and parcels them so an instance can be passed between Android
 * components. The public constructor and the Parcel constructor both fill all five. writeToParcel
 * writes Id, Title, State, Content, CreateTime, and the Parcel constructor reads them back in that
 * same order, so the two must change together. CreateTime stays raw text and is never parsed here.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemWordFromNet implements Parcelable {

    public String Id;
    public String Title;
    public String State;
    public String Content;
    public String CreateTime;

    public ItemWordFromNet(String id, String title, String state, String content, String createTime) {
        Id = id;
        Title = title;
        State = state;
        Content = content;
        CreateTime = createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any of the five may be null, because writeString accepts null and readString returns it as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Id);
        dest.writeString(this.Title);
        dest.writeString(this.State);
        dest.writeString(this.Content);
        dest.writeString(this.CreateTime);
    }

    protected ItemWordFromNet(Parcel in) {
        this.Id = in.readString();
        this.Title = in.readString();
        this.State = in.readString();
        this.Content = in.readString();
        this.CreateTime = in.readString();
    }


    public static final Creator<ItemWordFromNet> CREATOR = new Creator<ItemWordFromNet>() {
        @Override
        public ItemWordFromNet createFromParcel(Parcel source) {
            return new ItemWordFromNet(source);
        }

        @Override
        public ItemWordFromNet[] newArray(int size) {
            return new ItemWordFromNet[size];
        }
    };
}
