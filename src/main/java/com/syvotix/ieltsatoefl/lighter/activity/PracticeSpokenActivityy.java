/*
 * Sets up the inherited practice grid for speaking: three cells labelled Part 1 to Part 3, a
 * speaking title, and the speaking question list as the activity a cell opens.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.app.Activity;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.ItemText;

public class PracticeSpokenActivityy extends ToPracticeListenActivity {

    @Override
    protected void resetGridData() {
        // Appends to gridDatas rather than replacing it, and the order of these lines is the order
        // of the cells.
        gridDatas.add(new ItemText("Part 1",    0, R.mipmap. ic_bug_report_black_18dp,0,0));
        gridDatas.add(new ItemText("Part 2",    0, R.mipmap. ic_bug_report_white_18dp,0,0));
        gridDatas.add(new ItemText("Part 3",    0,  R.mipmap.ic_build_white_24dp,0,0));
    }

    @Override
    protected Class<? extends Activity> toSomePracticeQuestionsA() {
        return PracticeSpokenQuestionsLListActivity.class;
    }

    @Override
    protected void setTitlee() {
        title.setText(R.string.spoken);

    }
}
