/*
 * Holds one subtitle entry as a begin time, an end time and a line of text, all strings, and
 * parcels them in that order. The times are kept as raw text and are never parsed or compared
 * here, so nothing checks that beginTime comes before endTime.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SRT implements Parcelable {
    /**
     * 开始时间
     */
    public String beginTime;
    /**
     * 结束时间
     */
    public String endTime;
    /**
     * 一行字幕
     */
    public String srtBody;

    public SRT(String beginTime, String endTime, String srtBody) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.srtBody = srtBody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match SRT(Parcel). All three fields are strings, so a mismatch in order would swap
     * values without any error.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeString(this.srtBody);
    }

    protected SRT(Parcel in) {
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.srtBody = in.readString();
    }

    public static final Parcelable.Creator<SRT> CREATOR = new Parcelable.Creator<SRT>() {
        @Override
        public SRT createFromParcel(Parcel source) {
            return new SRT(source);
        }

        @Override
        public SRT[] newArray(int size) {
            return new SRT[size];
        }
    };
}
