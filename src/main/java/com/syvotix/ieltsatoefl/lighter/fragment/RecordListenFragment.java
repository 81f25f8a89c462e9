/*
 * Lists the user's listening practice records. setURL builds the list request from the user ID and
 * a time-based auth, and it runs again on every fetch, so each load-more sends a fresh timestamp.
 * A click opens the answer-check page for the clicked record's ID in BaseX5Activity.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.view.View;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.lighter.activity.BaseX5Activity;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.wxapi.MD5;

public class RecordListenFragment extends RecordBaseFragment{
	@Override
	protected void recordItemToSomePracticeA() {
		// id was set by the base item-click listener just before this call.
		mPracticeRecordActivity.mBundle.putString("url", "http://web.example/App/Assess/CheckListeningAnswer.htm?&RecordID="+id);
		mPracticeRecordActivity.mBundle.putString("titleweb", "听力记录");
		mPracticeRecordActivity.toAWithBundle(BaseX5Activity.class);
	}

	@Override
	protected void setURL () {
		String time= String.valueOf(System.currentTimeMillis()/1000+ MyApp.TIMEfromServer);
		url ="http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetAppListeningPracticeList&UID="+MyApp.uc_Uid+"&Auth="+MD5.getMessageDigest(("VerifyType"+time).getBytes()).toUpperCase()
				+"&AuthTime="+U_Des.enciphertime(time);
	}

	@Override
	protected void clickk (View view) {
		
	}
}
