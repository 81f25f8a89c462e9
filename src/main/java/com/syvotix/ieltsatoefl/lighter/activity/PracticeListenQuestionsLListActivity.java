/*
 * Lists the listening practice questions for the section type passed in the bundle as
 * "Classification" and opens a chosen question as a web page. The list view, adapter, data list,
 * progress dialog, top and id all come from BaseQuestionList_A.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.view.View;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.ItemQuestionInListneningListL;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.wxapi.MD5;

import java.util.ArrayList;

public class PracticeListenQuestionsLListActivity extends BaseQuestionList_A {

    @Override
    protected void setItemClick() {
        // The page is opened in BaseX5Activity, with the user id and the selected id appended as
        // query parameters.
        mBundle.putString("url", "http://club.example/App/Assess/AppListening.htm?&UID=" + MyApp.uc_Uid + "&LID=" + id);
        mBundle.putString("titleweb", "听力题");
        toAWithBundle(BaseX5Activity.class);
    }

    @Override
    protected void getQuestions() {
        // u is the current time in whole seconds plus MyApp.TIMEfromServer. The same u feeds both
        // the Auth digest, which is "VerifyType" followed by u and uppercased, and the AuthTime
        // value from U_Des.enciphertime, so the two stay consistent.
        String u = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        Requestt.post("http://service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetAppListeningList" + "&Auth=" + MD5.getMessageDigest(("VerifyType" + u).getBytes()).toUpperCase() + "&AuthTime=" + U_Des.enciphertime(u) + "&UID=" + MyApp.uc_Uid + "&SectionType=" + mBundle.getInt("Classification") + "&Top=" + top, new MyStringCallback<ItemQuestionInListneningListL>() {
            @Override
            protected void onErr() {
                // An error or a -3 result closes the screen after the toast; null data or a -9
                // result only hides the list.
                showToast(R.string.makeorderfailed);
                finish();
            }

            @Override
            protected void onNullData() {
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            protected void onMinusThree() {
                showToast(R.string.errserver);
                finish();
            }

            @Override
            protected void onMinusNine() {
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            protected void onSuccesss(ArrayList<ItemQuestionInListneningListL> datas) {
                mRecyclerView.setVisibility(View.VISIBLE);
                // The contents are replaced rather than appended, so a repeated load does not
                // duplicate items.
                mItemQuestionInListneningLsitLs.clear();
                mItemQuestionInListneningLsitLs.addAll(datas);
                mHomeAdapter.notifyDataSetChanged();
            }

            @Override
            protected void dismissProgress() {
                dialog.dismiss();
            }

            @Override
            public Class getType() {
                return ItemQuestionInListneningListL.class;
            }
        });


    }
}
