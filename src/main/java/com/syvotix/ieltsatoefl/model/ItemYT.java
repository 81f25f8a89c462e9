/*
 * Parcels an int ID and two strings, which writeToParcel and the Parcel constructor move in ID,
 * Title, CreateTime order. The public no-arg constructor leaves ID at 0 and both strings null, so
 * values have to be assigned to the public fields. getDuration reads no field of the instance.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemYT implements Parcelable {

    public int ID;
    public String Title;
    public String CreateTime;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ID goes first as an int; changing this order without changing ItemYT(Parcel) would read the
     * strings from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.Title);
        dest.writeString(this.CreateTime);
    }

    public ItemYT() {
    }

    protected ItemYT(Parcel in) {
        this.ID = in.readInt();
        this.Title = in.readString();
        this.CreateTime = in.readString();
    }

    public static final Parcelable.Creator<ItemYT> CREATOR = new Parcelable.Creator<ItemYT>() {
        @Override
        public ItemYT createFromParcel(Parcel source) {
            return new ItemYT(source);
        }

        @Override
        public ItemYT[] newArray(int size) {
            return new ItemYT[size];
        }
    };

    public String getDuration() {
        String time = "2017-05-13T15:06:37.843";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date date = sdf.parse(time);
            long time1 = date.getTime();
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.format(time1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
