/*
 * Lists reading exercises fetched from the server and opens one when tapped. getQuestions sends
 * the inherited top value as Top to the GetAppReadingList action and fills the inherited list and
 * adapter. setItemClick puts the inherited id into the bundle under "LID" and starts ReadActivity.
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

/**
 * @description ：阅读题目列表
 */
public class PracticeReadQuestionsLListActivity extends BaseQuestionList_A {
    @Override
    protected void setItemClick() {
        // ReadActivity receives the shared bundle with LID set to the current id.
        mBundle.putString("LID", id);
        toAWithBundle(ReadActivity.class);

    }

    @Override
    protected void getQuestions() {
        // Seconds shifted by MyApp.TIMEfromServer; Auth and AuthTime are both derived from this
        // one value.
        String s = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        Requestt.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetAppReadingList&Auth=" + MD5.getMessageDigest(("VerifyType" + s).getBytes()).toUpperCase() +"&AuthTime=" + U_Des.enciphertime(s)+"&Top="+top,
                new MyStringCallback<ItemQuestionInListneningListL>() {
                    @Override
                    protected void onNullData() {
                        // An empty reply hides the list.
                        if (mRecyclerView.getVisibility() == View.VISIBLE) {
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onSuccesss(ArrayList<ItemQuestionInListneningListL> datas) {
                        if (mRecyclerView.getVisibility() == View.GONE) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                        if (mItemQuestionInListneningLsitLs.size() > 0) {
                            mItemQuestionInListneningLsitLs.clear();
                        }
                        mItemQuestionInListneningLsitLs.addAll(datas);
                        mHomeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onErr() {
                        showToast(R.string.makeorderfailed);
                    }

                    @Override
                    protected void dismissProgress() {
                        // Closes the loading dialog.
                        dialog.dismiss();
                    }

                    @Override
                    public Class getType() {
                        return ItemQuestionInListneningListL.class;
                    }

                    // onMinusThree shows a server-error toast and closes the screen, while
                    // onMinusNine only hides the list.
                    @Override
                    protected void onMinusThree() {
                        showToast(R.string.errserver);
                        finish();
                    }
                    @Override
                    protected void onMinusNine() {
                        mRecyclerView.setVisibility(View.GONE);

                    }
                });
    }
}
