/*
 * Holds one user's profile in two groups of fields and carries it across an Android Parcel. Each
 * of the two constructors fills one group and leaves the other fields at 0 or null. writeToParcel
 * and the Parcel constructor handle all twelve fields in the same fixed order: a long, five
 * strings, an int, three strings, a long and an int. Unset strings are written as null and read
 * back as null.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    /**
     *
     * 数据库UID可能为空
     *  所有刷题数据和此UID相关联
     *
     * 登录状态判断 有：UDIX就行
     *
     * 非空判断  UID
     *
     */

    public long UID;
    public String Phone;
    public String Name;
    public String Img;
    public String TestTime;
    public String TargetScore;
    /**
     * Neither constructor sets UIDX, so it stays 0 unless it is assigned directly; it still takes
     * the seventh slot in the parcel.
     */
    public int UIDX;//非数据库ID， 也不是UID

    public String UserName;
    public String Email;
    public String UserPic;
    public long Uc_Uid;//数据库ID
    public int isVip;

    @Override
    public String toString() {
        return "UserInfo{" +
                "UID='" + UID + '\'' +
                ", Phone='" + Phone + '\'' +
                ", Name='" + Name + '\'' +
                ", Img='" + Img + '\'' +
                ", TestTime='" + TestTime + '\'' +
                ", TargetScore='" + TargetScore + '\'' + "外教网UID也不同   UIDX=" + UIDX +
                ", UserName='" + UserName + '\'' +
                ", Email='" + Email + '\'' +
                ", UserPic='" + UserPic + '\'' +
                ", Uc_Uid=" + Uc_Uid +
                ", isVip=" + isVip +
                '}';
    }

    /**
     * Profile constructor: UserName, Email, UserPic, Uc_Uid, isVip and UIDX keep their defaults of
     * null or 0.
     */
    public UserInfo(long UID, String phone, String name, String img, String testTime, String targetScore) {
        this.UID = UID;
        Phone = phone;
        Name = name;
        Img = img;
        TestTime = testTime;
        TargetScore = targetScore;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and each rebuild goes
     * through the protected Parcel constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Account constructor: Phone, Name, Img, TestTime, TargetScore and UIDX keep their defaults of
     * null or 0.
     */
    public UserInfo(long UID, String userName, String email, String userPic, long uc_Uid,int isVip) {
        this.UID = UID;
        UserName = userName;
        Email = email;
        UserPic = userPic;
        Uc_Uid = uc_Uid;
        this.isVip=isVip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.UID);
        dest.writeString(this.Phone);
        dest.writeString(this.Name);
        dest.writeString(this.Img);
        dest.writeString(this.TestTime);
        dest.writeString(this.TargetScore);
        dest.writeInt(this.UIDX);
        dest.writeString(this.UserName);
        dest.writeString(this.Email);
        dest.writeString(this.UserPic);
        dest.writeLong(this.Uc_Uid);
        dest.writeInt(this.isVip);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, because a parcel has no field names; one
     * missing or swapped read would shift every value after it.
     */
    protected UserInfo(Parcel in) {
        this.UID = in.readLong();
        this.Phone = in.readString();
        this.Name = in.readString();
        this.Img = in.readString();
        this.TestTime = in.readString();
        this.TargetScore = in.readString();
        this.UIDX = in.readInt();
        this.UserName = in.readString();
        this.Email = in.readString();
        this.UserPic = in.readString();
        this.Uc_Uid = in.readLong();
        this.isVip = in.readInt();
    }
}
