/*
 * Plain holder of three strings and an int bgresid. The three-argument constructor leaves bgresid
 * at 0, and the four-argument one sets it.
 */
package com.syvotix.ieltsatoefl.model;

/**
 * 精品课的每一个条目
 */
public class ItemExcellentPackage{
    public String packageName,price;
    public String time;
    public int bgresid;

    public ItemExcellentPackage(String packageName, String price,String time) {
        this.packageName = packageName;
        this.price = price;
        this.time=time;
    }

    public ItemExcellentPackage(String packageName, String price, String time, int bgresid) {
        this.packageName = packageName;
        this.price = price;
        this.time = time;
        this.bgresid = bgresid;
    }
}
