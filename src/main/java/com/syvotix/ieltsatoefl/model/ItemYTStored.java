/*
 * Plain public field holder with no constructor logic and no Parcelable support.
 */
package com.syvotix.ieltsatoefl.model;

public class ItemYTStored {
    public int ID;
    public String Title;
    public int CategoryType;
    public String CreateTime;
    public int Type;
}
