package com.syvotix.ieltsatoefl.model;

public class ItemOrderpayed {
    public String CourseName,PayMethod,CrsPrice,PaymentTime;//课程标题 支付方式 支付金额 支付时间
    public String LeftCrsCount,CrsCpn,CrsValidTime,CrsShowValidTime;//剩余/固定课时 课程优惠信息 有效期
    public long COID;//订单ID
    /**
     * 1 means expired and 0 means not. The field is package-private, unlike the others.
     */
    int IsExpiry;//是否过期（1是0否）
}
