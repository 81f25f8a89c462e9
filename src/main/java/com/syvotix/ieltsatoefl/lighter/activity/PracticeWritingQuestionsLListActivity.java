/*
 * Writing question list: fetches questions for the bundle's classification and the current user,
 * and opens the writing practice screen for a chosen item. Unlike the speaking list, an error
 * closes the screen, and each callback dismisses the dialog itself.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.view.View;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.ItemQuestionInListneningListL;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.syvotix.ieltsatoefl.wxapi.MD5;

import java.util.ArrayList;

public class PracticeWritingQuestionsLListActivity extends BaseQuestionList_A {

    @Override
    protected void setItemClick() {
        toAWithBundle(PracticeWritingLActivity.class);
    }

    @Override
    protected void getQuestions() {
        String tiMiS = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        // Same signed query as the speaking list plus UID, with action GetIELTSOralWriting.
        Requestt.post("http://service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?" + "AppKey="
            		+"YOUR_APP_KEY" + "&SafeVerity="+"0" + "&action="+"GetIELTSOralWriting"
            		+ "&"+"UID=" + MyApp.uc_Uid + "&Auth="
            		+ MD5.getMessageDigest(("VerifyType" + tiMiS).getBytes()).toUpperCase() + "&"
            		+"AuthTime="+ U_Des.enciphertime(tiMiS) + "&"+"Classification="
            		+ getIntent().getBundleExtra("bundle").getInt("Classification") + "&"+"Top="+top,
            		new MyStringCallback<ItemQuestionInListneningListL>() {

						@Override
						protected void onErr()
						{
							showToast(R.string.makeorderfailed);
							// A failure while dismissing is only logged, so finish still runs.
							try {
								dialog.dismiss();
							} catch (Exception e) {
								U_Log.e(e);
							}
							finish();
						}

            			@Override
            			protected void onNullData()
            			{
            			    // An empty response hides the list but keeps the old items; the dialog
            			    // is then closed.
            			    if (mRecyclerView.getVisibility() == View.VISIBLE)
							mRecyclerView.setVisibility(View.GONE);
						try {
							dialog.dismiss();
						} catch (Exception e) {
							U_Log.e(e);
						}
            			}

            			@Override
            			protected void onSuccesss( ArrayList<ItemQuestionInListneningListL> infos)
            			{
						// Always shows the list and replaces its contents, which undoes the hiding
						// from an earlier empty response.
						mRecyclerView.setVisibility(View.VISIBLE);
						mItemQuestionInListneningLsitLs.clear();
						mItemQuestionInListneningLsitLs.addAll(infos);
						mHomeAdapter.notifyDataSetChanged();
						try {
							dialog.dismiss();
						} catch (Exception e) {
							U_Log.e(e);
						}
            			}

						@Override
						public Class getType() {
							// Tells the callback which class to parse each item into.
							return ItemQuestionInListneningListL.class;
						}


					});

	}




}
