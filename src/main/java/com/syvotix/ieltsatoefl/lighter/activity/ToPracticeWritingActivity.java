/*
 * Reuses the practice grid for writing by swapping the heading, the activity to open and the
 * tiles. There are only two tiles, so a tap sends Classification 1 or 2.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.app.Activity;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.ItemText;

public class ToPracticeWritingActivity extends ToPracticeListenActivity {
    @Override
    protected void setTitlee() {
        title.setText(R.string.writing);
    }

    @Override
    protected Class<? extends Activity> toSomePracticeQuestionsA() {
        return PracticeWritingQuestionsLListActivity.class;
    }

    @Override
    protected void resetGridData() {
        gridDatas.add(new ItemText("大作文", 0, R.mipmap.ic_account_balance_black_36dp, 0, 0));
        gridDatas.add(new ItemText("小作文", 0, R.mipmap.ic_account_balance_wallet_white_36dp, 0, 0));
    }
}
