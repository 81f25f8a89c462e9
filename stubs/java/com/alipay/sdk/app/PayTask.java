/** Stand-in for the Alipay SDK PayTask (a billing service, not rebuilt here): every payment ends unpaid, as when the user cancels (6001). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers in Alipay's result form; nothing is paid. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
