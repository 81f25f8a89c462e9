/*
 * Reading-practice screen built on the spoken-practice activity: it reuses the parent's title bar
 * and two tab buttons, relabels them for the passage and the questions, and swaps between a
 * questions fragment and an original-text fragment when they are tapped. The questions fragment is
 * shown first, and the passage identifier arrives in the launching bundle under "LID".
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.fragment.OriginalFragmentRead;
import com.syvotix.ieltsatoefl.lighter.fragment.TitleFragmentRead;
import com.umeng.analytics.MobclickAgent;

public class ReadActivity extends PracticeSpokenActivity {
    public String Rid;
    TitleFragmentRead f;

    private String mIntentUrl;
    private String titlestring;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mBundle is read only after super.onCreate, so the parent must have filled it by then.
        Rid = mBundle.getString("LID");
        title.setText(R.string.readPractices);
        toSpokenExtensiveread.setText("原文");
        toSpokenQuestions.setText("题目");
        toSpokenExtensiveread.setEnabled(true);
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.toSpokenExtensiveread:
                // The questions fragment is shown with the argument 10 here and in
                // showFirstFragment, so the two calls must keep the same value.
                showFragment(String.valueOf(15), OriginalFragmentRead.class);
                toSpokenExtensiveread();
                MobclickAgent.onEvent(getApplicationContext(), "read");
                break;
            case R.id.toSpokenQuestions:
                showFragment(String.valueOf(10), TitleFragmentRead.class);
                toSpokenQuestions();
                MobclickAgent.onEvent(getApplicationContext(), "topic");
                break;
        }
    }

    @Override
    protected void showFirstFragment() {
        showFragment(String.valueOf(10), TitleFragmentRead.class);
    }

    /**
     * The title is first read as a string resource id under "titleweb". A missing or zero int
     * falls back to a plain string under the same key, and an empty string leaves the current
     * title unchanged.
     */
    protected void settitlebar() {
        int resTitle = mBundle.getInt("titleweb");
        if (resTitle != 0) {
            title.setText(resTitle);
        } else {
            if (!TextUtils.isEmpty(titlestring = mBundle.getString("titleweb"))) {
                title.setText(titlestring);
            }
        }
    }


}
