/*
 * Plain holder of two strings and an int, with no behaviour.
 */
package com.syvotix.ieltsatoefl.model;

/**
 * 支付宝返回数据
 */
public class Alipay {
    public String SignEncode;
    public String EncryptNo;
    public int NotPay;
}
