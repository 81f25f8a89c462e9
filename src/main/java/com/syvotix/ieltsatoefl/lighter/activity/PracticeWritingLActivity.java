/*
 * Writing version of the two-page speaking screen: the questions page is a writing-questions
 * fragment tagged "10", and the second page is a model-essay fragment tagged "15". When request
 * code 0 returns RESULT_OK, the user is asked to confirm, then the answer photo whose path the
 * questions fragment holds is uploaded with the same signing as the other requests. A null-data
 * reply to the upload offers a packages screen, or finishes with a notice that the answer was
 * stored.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.fragment.PracticeWritingModelessayFragment;
import com.syvotix.ieltsatoefl.lighter.fragment.PracticeWritingQuestionsFragment;
import com.syvotix.ieltsatoefl.model.Essay;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PracticeWritingLActivity extends PracticeSpokenActivity {

    /**
     * Both are read from mBundle in showFirstFragment, which runs inside the superclass onCreate.
     */
    public String idFromWritingrecord,idOrwidfromWritingrecord;
	public Essay mQuestionListeningL;

	/**
	 * Assigned in sumbmitPic from the fragment lookup and reused by the callbacks to clear the
	 * photo path.
	 */
	PracticeWritingQuestionsFragment f;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// title and toSpokenExtensiveread are assigned in super.onCreate, so these calls must come
		// after it.
		title.setText(R.string.writing);
		toSpokenExtensiveread.setText("范文");
	}

	@Override
	protected void showFirstFragment()
	{
        // Runs during super.onCreate, after mBundle is set; it uses the fixed tag 10 rather than a
        // view id, so click must use the same tags to reuse this fragment.
        idFromWritingrecord=mBundle.getString("LID");
        idOrwidfromWritingrecord=mBundle.getString("写作大题");
        showFragment(String.valueOf(10), PracticeWritingQuestionsFragment.class);
    }

	@Override
	protected void click(View v)
	{
		// Replaces the parent's click completely so that tags 10 and 15 are used instead of view
		// ids.
		switch (v.getId()){
			case R.id.back:
				onBackPressed();
				break;
			case R.id.toSpokenExtensiveread:
                showFragment(String.valueOf(15), PracticeWritingModelessayFragment.class);
                toSpokenExtensiveread();
				break;
			case R.id.toSpokenQuestions:
                showFragment(String.valueOf(10), PracticeWritingQuestionsFragment.class);
                toSpokenQuestions();
                break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Only a successful result for request 0 shows the prompt; confirming submits the
			// photo and logs a practice event with type submitPicWriting.
			if (resultCode != RESULT_OK) break;
			U_Dialog.showAlert(this, null, new String[] { "写作提交", "", "确认", "取消" }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					sumbmitPic();
                    Map<String,String> map=new HashMap<>();
                    map.put("type","submitPicWriting");
                    MobclickAgent.onEvent(PracticeWritingLActivity.this,"practice",map);
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			break;
		}
		// Checked outside the switch: any request 1000 with a non-null data intent finishes the
		// screen, whatever the result code.
		if (requestCode == 1000 && data != null)
			finish();

	}

	/**
	 * Needs the fragment tagged 10 to hold mCurrentPhotoPath; if building the File or adding it to
	 * the params throws (loopj throws FileNotFoundException when the file is missing), a toast is
	 * shown, the progress closes and no request is sent.
	 */
	private void sumbmitPic()
	{
		U_Dialog.showProgress(this, true);
		RequestParams param = new RequestParams();
		File myFile;
		try{
			myFile = new File(( f= (PracticeWritingQuestionsFragment) fm.findFragmentByTag(String.valueOf(10))).mCurrentPhotoPath);
			param.put("loadImg", myFile);
		}
		catch (Exception e){
			showToast("没有答案图片哦～");
			U_Dialog.dismissProgress();
			f.mCurrentPhotoPath=null;
			e.printStackTrace();
			return;
		}
		param.put("UID", MyApp.uc_Uid);
		// The current essay's ID goes out as WID, so mQuestionListeningL must be set before a
		// submit.
		param.put("WID", mQuestionListeningL.ID);
		param.put("ContentType", 2);
		param.put("FileName", "loadImg");
		// Same signing as the list requests: one timestamp string produces both AuthTime and Auth.
		String tim=String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
		param.put("AuthTime", U_Des.enciphertime(tim));
		param.put("Auth", MD5.getMessageDigest(("VerifyType" + tim).getBytes()).toUpperCase());
		HttpUtil.post("http://service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?" + "AppKey="
				+"YOUR_APP_KEY" + "&SafeVerity="+"0" + "&action="+"CreateWritingRecord"+ "&",// url
				param, new CallbackForasynchttp()
				{
					@Override
					protected void onFailur()
					{
						showToast(R.string.makeorderfailed);
					}

					@Override
					protected void onMinusNine()
					{
						showLongToast(R.string.submitfailed);
					}

					@Override
					protected void onNullData()
					{
						// A null-data reply leads to the packages prompt instead of a plain
						// message.
						showToPkgs();
					}
					@Override
					protected void dismissProgress()
					{
						// Clears the stored path together with the progress dialog, so a later
						// submit needs a new photo.
						f.mCurrentPhotoPath=null;
						U_Dialog.dismissProgress();
					}
				});

	}

	private void showToPkgs()
	{
		// Confirm opens PackagesActivity and leaves this screen open; cancel shows the
		// stored-answer notice, closes the alert and finishes.
		U_Dialog.showAlert(this, null, new int[] {R.string.wrtingcoreect, R.string.experienceonetoonecorrecttion, android.R.string.ok,
		android.R.string.cancel }, new DialogInterface.OnClickListener() {
			// 套餐
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				toA(PackagesActivity.class);

			}
		}, new DialogInterface.OnClickListener() {// 取消

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				showLongToast(R.string.uranswerhasbeenstored);
				U_Dialog.dismissAlert();
				finish();
			}
		}).show();
	}

}
