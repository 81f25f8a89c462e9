package com.syvotix.ieltsatoefl.lighter.fragment;

import android.os.Bundle;
import android.view.View;

import com.syvotix.ieltsatoefl.R;

/**
 * Shown over the pay form once the payment went through.
 */
public class PaySucceedFragment extends Base_F {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_paysucceed;
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void clickk(View view) {

    }
}
