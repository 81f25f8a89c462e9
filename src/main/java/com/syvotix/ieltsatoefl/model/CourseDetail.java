/*
 * Plain holder of an id, name, balance string and double price, plus coupon entries with int
 * prices.
 */
package com.syvotix.ieltsatoefl.model;

import java.util.List;

public class CourseDetail {

    public int cid;
    public String CName;
    public String balance;
    public double CPrice;

    public List<CouponBean> coupon;

    public static class CouponBean {
        public int cpnid;
        public String name;
        public int price;
    }
}
