/*
 * Carries four string fields of a changed user profile, UID, UserPic, UserName and TestTime,
 * through an Android Parcel. writeToParcel and the Parcel constructor must keep these four in the
 * same order. UID here is a String, while UserInfo stores it as a long.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoUpdated implements Parcelable {
    public String UID;
    public String UserPic;
    public String UserName;
    public String TestTime;

    public UserInfoUpdated(String UID, String userPic, String userName,String testTime) {
        this.UID = UID;
        UserPic = userPic;
        UserName = userName;
        this.TestTime=testTime;
    }

    public static final Creator<UserInfoUpdated> CREATOR = new Creator<UserInfoUpdated>() {
        @Override
        public UserInfoUpdated createFromParcel(Parcel source) {
            return new UserInfoUpdated(source);
        }

        @Override
        public UserInfoUpdated[] newArray(int size) {
            return new UserInfoUpdated[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.UID);
        dest.writeString(this.UserPic);
        dest.writeString(this.UserName);
        dest.writeString(this.TestTime);
    }

    /**
     * Must read in the same order as writeToParcel above, because a parcel carries values by
     * position only.
     */
    protected UserInfoUpdated(Parcel in) {
        this.UID = in.readString();
        this.UserPic = in.readString();
        this.UserName = in.readString();
        this.TestTime=in.readString();
    }
}
