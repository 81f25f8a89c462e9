/*
 * Holds a single list of nested entries. Each entry is a plain set of int and string fields with
 * no behaviour, so every value comes from whatever code fills it.
 */
package com.syvotix.ieltsatoefl.model;

import java.util.List;

public class GetRewardRecordBean {

    public List<LuckDrawPrizeListBean> LuckDrawPrizeList;

    public static class LuckDrawPrizeListBean {
        public int MinimumConsumption;
        public String ActivityTitle;
        public String CreateTime;
        public int State;
        public int LuckDrawId;
        public int TermOfValidity;
        public String Title;
        public String PhoneCode;
        public int PrizeType;
        public String PrizeUrl;
    }
}
