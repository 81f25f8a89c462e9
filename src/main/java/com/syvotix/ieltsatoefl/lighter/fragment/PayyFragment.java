package com.syvotix.ieltsatoefl.lighter.fragment;

import android.os.Bundle;
import android.view.View;

import com.syvotix.ieltsatoefl.R;

/**
 * Shown over the pay form while the payment has not gone through: the order waits among the
 * unpaid orders.
 */
public class PayyFragment extends Base_F {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_payy;
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void clickk(View view) {

    }
}
