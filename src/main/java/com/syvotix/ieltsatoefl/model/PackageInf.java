/*
 * Holds an int ID and eight string fields about a course package and parcels them in declaration
 * order. Prices and quantities are strings, so no arithmetic happens here. The four nested bean
 * classes in TigPackages extend this class and repeat the same field order in their own parcel
 * code.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PackageInf implements Parcelable {

    public int ID;
    public String CourseType;
    public String TeacherType;
    public String CourseTitle;
    public String CourseQuantity;
    public String EffectiveMonths;
    public String AveragePrice;
    public String Price;
    public String SavePrice;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ID, then the eight strings in declaration order. The TigPackages subclasses override
     * this with a copy of the same sequence. A field added here must also be written and read in
     * their methods, or it will not cross a Parcel for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.CourseType);
        dest.writeString(this.TeacherType);
        dest.writeString(this.CourseTitle);
        dest.writeString(this.CourseQuantity);
        dest.writeString(this.EffectiveMonths);
        dest.writeString(this.AveragePrice);
        dest.writeString(this.Price);
        dest.writeString(this.SavePrice);
    }

    /**
     * Leaves ID at 0 and every string null. The subclass constructors call it implicitly.
     */
    public PackageInf() {
    }

    protected PackageInf(Parcel in) {
        this.ID = in.readInt();
        this.CourseType = in.readString();
        this.TeacherType = in.readString();
        this.CourseTitle = in.readString();
        this.CourseQuantity = in.readString();
        this.EffectiveMonths = in.readString();
        this.AveragePrice = in.readString();
        this.Price = in.readString();
        this.SavePrice = in.readString();
    }

    public static final Parcelable.Creator<PackageInf> CREATOR = new Parcelable.Creator<PackageInf>() {
        @Override
        public PackageInf createFromParcel(Parcel source) {
            return new PackageInf(source);
        }

        @Override
        public PackageInf[] newArray(int size) {
            return new PackageInf[size];
        }
    };
}
