/*
 * Field holder for the parameters of a payment request, mapped by Gson; the JSON key "package"
 * goes to packageX because package is a Java keyword.
 */
package com.syvotix.ieltsatoefl.model;

import com.google.gson.annotations.SerializedName;

public class WxPay {

    public int NotPay;
    public String appid;
    public String partnerid;
    public String prepayid;
    @SerializedName("package")
    public String packageX;
    public String noncestr;
    public String timestamp;
    public String PaySign;

    /**
     * 订单号
     */
    public int coid;



}
