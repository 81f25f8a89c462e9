/*
 * Speaking question list: starts the audio service on creation, fetches questions for the
 * classification passed in the bundle, and opens the speaking practice screen when an item is
 * chosen. getQuestions builds a signed POST URL, and its callback refills the inherited list and
 * refreshes the adapter.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.service.AudioService;
import com.syvotix.ieltsatoefl.model.ItemQuestionInListneningListL;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.wxapi.MD5;

import java.util.ArrayList;

public class PracticeSpokenQuestionsLListActivity extends BaseQuestionList_A {

    /**
     * Array with a single entry; setItemClick always opens index 0.
     */
    final Class[] ACTIVITY = {
	    PracticeSpokenActivity.class };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation; calling startService on a service that is already running does
        // not create a second instance.
        startService(new Intent(this,AudioService.class));//播放service
    }

    @Override
    protected void setItemClick() {
        toAWithBundle(ACTIVITY[0]);
    }

    @Override
    protected void getQuestions() {
        // Seconds since the epoch plus MyApp.TIMEfromServer; for example 1000 plus 5 gives "1005".
        // This one string feeds both Auth (the uppercased MD5 of "VerifyType" followed by it) and
        // AuthTime (its ciphered form), so both must come from the same value.
        String tiMiS = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        // Classification is read from the "bundle" extra, and getInt returns 0 if the key is
        // absent; Top is the inherited top field.
        Requestt.post(
                "http://service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?" + "AppKey="
                +"YOUR_APP_KEY" + "&SafeVerity="+"0" + "&action="
                +"GetIELTSOralLanguage"
            	+ "&Auth="+ MD5.getMessageDigest(("VerifyType" + tiMiS).getBytes()).toUpperCase() + "&"
                +"AuthTime="+ U_Des.enciphertime(tiMiS) + "&"+"Classification="
                + getIntent().getBundleExtra("bundle").getInt("Classification")
                + "&"+"Top="+top, new MyStringCallback< ItemQuestionInListneningListL>() {
                	
                	@Override
                	protected void onErr()
                	{
                		showToast(R.string.makeorderfailed);
                	}

                	@Override
                	protected void onNullData()
                	{
                		// An empty response hides the list but does not clear it, so the old items
                		// stay in the adapter.
                		if (mRecyclerView.getVisibility() == View.VISIBLE)
                			mRecyclerView.setVisibility(View.GONE);
                	}
                	@Override
                	protected void onSuccesss( ArrayList< ItemQuestionInListneningListL> infos)
                	{
                		if (mRecyclerView.getVisibility() == View.GONE)
                			mRecyclerView.setVisibility(View.VISIBLE);
                		// Clears and refills the shared list before notifying, so it holds exactly
                		// this response.
                		if (mItemQuestionInListneningLsitLs.size() > 0)
                			mItemQuestionInListneningLsitLs.clear();
                		mItemQuestionInListneningLsitLs.addAll(infos);
                		mHomeAdapter.notifyDataSetChanged();
                	}
                	@Override
                	protected void dismissProgress() {
                        dialog.dismiss();
                    }
                    @Override
                    public Class getType()
                    {
                        // Tells the callback which class to parse each item into.
                        return  ItemQuestionInListneningListL.class;
                    }






                }



        );

    }




}
