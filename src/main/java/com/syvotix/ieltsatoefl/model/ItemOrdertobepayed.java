/*
 * Holds seven string fields, including flag and price values kept as text, and carries them
 * through an Android Parcel in declaration order. The Parcel constructor reads them back in
 * exactly that order.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待付款订单列表
 */

public class ItemOrdertobepayed implements Parcelable{
    public String COID;
    public String CourseName;
    public String CoursePrice;
    public String OrderCreateTime;


    public String IsPay;//(0否1是)是否支付
    public String CpnID;//是否有优惠券（-1无  >0有） 优惠碼
    public String CpnPrice;//优惠价格

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written COID through CpnPrice, the order the Parcel constructor reads. All seven are
        // strings, so swapping two would not fail but would put values into the wrong fields.
        dest.writeString(this.COID);
        dest.writeString(this.CourseName);
        dest.writeString(this.CoursePrice);
        dest.writeString(this.OrderCreateTime);
        dest.writeString(this.IsPay);
        dest.writeString(this.CpnID);
        dest.writeString(this.CpnPrice);
    }

    /**
     * Leaves every field null for the caller to assign; null strings still parcel.
     */
    public ItemOrdertobepayed() {
    }

    protected ItemOrdertobepayed(Parcel in) {
        this.COID = in.readString();
        this.CourseName = in.readString();
        this.CoursePrice = in.readString();
        this.OrderCreateTime = in.readString();
        this.IsPay = in.readString();
        this.CpnID = in.readString();
        this.CpnPrice = in.readString();
    }

    public static final Creator<ItemOrdertobepayed> CREATOR = new Creator<ItemOrdertobepayed>() {
        @Override
        public ItemOrdertobepayed createFromParcel(Parcel source) {
            return new ItemOrdertobepayed(source);
        }

        @Override
        public ItemOrdertobepayed[] newArray(int size) {
            return new ItemOrdertobepayed[size];
        }
    };
}
