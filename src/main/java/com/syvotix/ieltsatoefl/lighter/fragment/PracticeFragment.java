/*
 * Runs the practice home screen. It shows a daily sentence fetched from the server, the stored
 * target score and test date with a countdown in days, and buttons that open listening, reading,
 * speaking, writing and the two settings. afterCreate binds the views, sends the first
 * daily-sentence request and registers every button, so all clicks land in clickk.
 * getDailySentencesSucceed links the request callbacks to onStart and onHiddenChanged: a failed
 * request is sent again the next time either runs. setDateAndTarget runs on each onStart and
 * compares stored values with those last shown, so a label is rewritten only when its value or the
 * day has changed.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.MainActivity;
import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.activity.PersonInfoActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeReadQuestionsLListActivity;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeSpokenActivityy;
import com.syvotix.ieltsatoefl.lighter.activity.ToPracticeListenActivity;
import com.syvotix.ieltsatoefl.lighter.activity.ToPracticeWritingActivity;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.util.U_SP;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 练习
 */

public class PracticeFragment extends Base_F {
    public TextView dailySentence, AuthorC, dailySentenceC, AuthorE, fromtesttime, testtime, targetscore;
    /**
     * Starts as a single space so the first comparison with the stored target score always differs
     * and the label is filled. An empty stored value is kept here too, so a score set again after
     * being cleared is shown.
     */
    String shownTargetScore = " ";
    /**
     * Same sentinel as shownTargetScore, but for the stored test date followed by today's date, so the
     * first call always writes both date labels and the countdown is counted again each new day.
     */
    String from = " ";
    /**
     * Formats and parses dates as year-month-day. A stored test date in any other form makes parse
     * throw, and the countdown then shows the prompt label.
     */
    DateFormat fmtDateTime;
    /**
     * calendar1 holds the parsed test date and toda holds today at midnight. Both are created once
     * in onCreate and reset on every recount.
     */
    Calendar calendar1, toda;
    int daysLeft;
    ImageView Ivbnnner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fmtDateTime = new SimpleDateFormat("yyyy-MM-dd");
        calendar1 = Calendar.getInstance();
        toda = Calendar.getInstance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_practicee;
    }

    /**
     * Starts true, so onStart does not send the request again right after afterCreate has sent it.
     * Only onErr sets it false.
     */
    boolean getDailySentencesSucceed = true;

    public void getDailySentences() {
        U_Dialog.showProgress(mActivity, true);
        // Seconds since the epoch plus MyApp.TIMEfromServer. The same string is hashed into Auth
        // and enciphered into AuthTime, so both parameters are built from this one value.
        String currentTime = String.valueOf((System.currentTimeMillis() / 1000) + MyApp.TIMEfromServer);
        String url = "http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetDailySentence&Auth="
                + MD5.getMessageDigest(("VerifyType" + currentTime).getBytes()).toUpperCase()
                + "&AuthTime=" + U_Des.enciphertime(currentTime);
        Requestt.post(url, new MyStringCallback<MainActivity.DailySentence>() {//每日一句网络请求
            @Override
            protected void onNullData() {
                getDailySentencesSucceed = true;
            }

            @Override
            protected void onMinusOne() {
                // Counts as done, so no retry follows. It then starts the app's launch activity
                // with CLEAR_TOP, which removes any activities above it if it is already in the
                // task.
                getDailySentencesSucceed = true;
                Intent i = mActivity.getPackageManager()
                        .getLaunchIntentForPackage(mActivity.getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

            @Override
            public void onSuccess(MainActivity.DailySentence data) {
                getDailySentencesSucceed = true;
                dailySentence.setText(data.EnglishTitle);
                AuthorC.setText(data.ChineseAuthor);
                AuthorE.setText(data.EnglishAuthor);
                dailySentenceC.setText(data.ChineseTitle);
            }

            @Override
            protected void onErr() {
                // This is the only outcome that makes the next onStart or onHiddenChanged send the
                // request again.
                getDailySentencesSucceed = false;
                showToast(R.string.makeorderfailed);
            }

            @Override
            protected void dismissProgress() {
                U_Dialog.dismissProgress();
            }

            @Override
            public Class getType() {
                return MainActivity.DailySentence.class;
            }
        });
    }

    @Override
    public void onStart() {
        // The label refresh runs on every start, so a score or date changed in PersonInfoActivity
        // is shown on return.
        if (!getDailySentencesSucceed) getDailySentences();
        setDateAndTarget();
        super.onStart();
    }

    /**
     * Showing or hiding the fragment does not call onStart, so the failed-request retry is
     * repeated here. The labels are not refreshed on this path.
     */
    public void onHiddenChanged(boolean hidden) {
        if (!getDailySentencesSucceed) getDailySentences();
        super.onHiddenChanged(hidden);
    }

    /**
     * Updates the target-score label from U_SP. It also updates the test-date and countdown
     * labels, but only when the stored test date joined with today's date differs from the key
     * saved in from.
     */
    private void setDateAndTarget() {
        final String targetscor = U_SP.getTargetScore();
        if (!TextUtils.equals(shownTargetScore, targetscor)) {
            shownTargetScore = targetscor;
            if (!TextUtils.isEmpty(targetscor)) {
                targetscore.setText(targetscor + " 分");
            } else {
                targetscore.setText("去设置");
            }
        }
        String tar = U_SP.getTestTime();
        // Today's date is appended to the comparison key. A new day alone therefore recounts the
        // days left, even when the stored date is unchanged.
        String day = fmtDateTime.format(new Date());

        if (!TextUtils.equals(from, tar + day)) {
            from = tar + day;
            if (!TextUtils.isEmpty(tar)) {
                testtime.setText(tar + "考试");

                try {
                    Date date1 = fmtDateTime.parse(tar);
                    calendar1.setTime(date1);
                    // Parsing today's formatted text drops the time of day. Both calendars then
                    // sit at midnight, so the difference is a whole number of days.
                    toda.setTime(fmtDateTime.parse(day));
                    // Whole days from today's midnight to the test date's midnight: a test tomorrow
                    // gives 1. Test day and past dates show "去设置".
                    daysLeft = (int) Math.round((calendar1.getTimeInMillis() - toda.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
                    // Math.round above absorbs a daylight-saving day of 23 or 25 hours. For
                    // example, a 23-hour gap gives 23/24 = 0.96, which rounds to 1. A test ten
                    // days away gives 10 and the label reads 还10天.
                    if (daysLeft < 1) {
                        fromtesttime.setText("去设置");
                    } else {
                        fromtesttime.setText("还" + daysLeft + "天");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fromtesttime.setText("去设置");
                }
            } else {
                testtime.setText("考试时间");
                fromtesttime.setText("去设置");
            }
        }
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState) {
        dailySentence = (TextView) rootView.findViewById(R.id.dailySentenceE);
        AuthorC = (TextView) rootView.findViewById(R.id.AuthorC);
        dailySentenceC = (TextView) rootView.findViewById(R.id.dailySentenceC);
        AuthorE = (TextView) rootView.findViewById(R.id.AuthorE);
        fromtesttime = f(R.id.fromtesttime);
        testtime = f(R.id.testtime);
        targetscore = f(R.id.targetscore);
        Ivbnnner = f(R.id.iv_banner);
        Ivbnnner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Base_F.showToast1(getActivity(), "还没准备好哦!");
            }
        });
        // First daily-sentence request. Later ones are sent only after onErr.
        getDailySentences();
        // Registers the six buttons so that their clicks reach clickk.
        initListener(rootView.findViewById(R.id.setTestTime),
                rootView.findViewById(R.id.setGoal),
                rootView.findViewById(R.id.listen),
                rootView.findViewById(R.id.read),
                rootView.findViewById(R.id.spoken),
                rootView.findViewById(R.id.writing)
        );

    }


    @Override
    protected void clickk(View view) {
        // A fresh attribute map for each click. It is filled only for the four practice buttons;
        // the two settings events are sent without attributes.
        Map<String, String> map_e = new HashMap<String, String>();

        switch (view.getId()) {
            case R.id.listen:
                toAty(ToPracticeListenActivity.class);
                map_e.put("type", "toListen");
                // Listening logs its own event name, while reading, speaking and writing share the
                // "practice" event and differ only by the type attribute.
                MobclickAgent.onEvent(mActivity, "listen", map_e);//听力
                break;
            case R.id.read:
                toAty(PracticeReadQuestionsLListActivity.class);
                map_e.put("type", "toRead");
                MobclickAgent.onEvent(mActivity, "practice", map_e);//阅读
                break;
            case R.id.setGoal:
                // Both settings buttons open PersonInfoActivity with the same extra key. They pass
                // 2 here and 0 for the test time, so the number is what tells them apart.
                Intent inten = new Intent(getActivity(), PersonInfoActivity.class).putExtra("设置考试时间", 2);
                startActivity(inten);
                MobclickAgent.onEvent(mActivity, "target_score");//目标成绩选择
                break;
            case R.id.setTestTime:
                Intent intent = new Intent(getActivity(), PersonInfoActivity.class).putExtra("设置考试时间", 0);
                startActivity(intent);
                MobclickAgent.onEvent(mActivity, "test_time");
                break;
            case R.id.spoken:
                toAty(PracticeSpokenActivityy.class);
                map_e.put("type", "toSpoken");
                MobclickAgent.onEvent(mActivity, "practice", map_e);//口语
                break;
            case R.id.writing:
                toAty(ToPracticeWritingActivity.class);
                map_e.put("type", "toWriting");
                MobclickAgent.onEvent(mActivity, "practice", map_e);//写作
                break;
        }

    }


}
