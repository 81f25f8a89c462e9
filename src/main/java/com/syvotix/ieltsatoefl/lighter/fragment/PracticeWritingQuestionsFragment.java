/*
 * Shows one IELTS writing prompt, fetched by ID, in a WebView and then decides whether the user
 * already has an answer on record. afterCreate builds the WebView and calls getEssay. On success,
 * getEssay shares the Essay with the host activity, runs getCheckstate and loads the prompt HTML.
 * getCheckstate either wires the photo and typed-answer entries for a fresh attempt, or fetches
 * the saved correction and turns the typed entry into a "view my answer" button. clickk starts the
 * camera into a file from createImageFile or opens the typing screen, and the lifecycle overrides
 * pause, resume and destroy the WebView.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.activity.InputWritingActivity;
import com.syvotix.ieltsatoefl.lighter.activity.MyWritingAnswerAcitivity;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeWritingLActivity;
import com.syvotix.ieltsatoefl.lighter.activity.ShowPicActivity;
import com.syvotix.ieltsatoefl.model.Essay;
import com.syvotix.ieltsatoefl.model.EssayMarking;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.util.U_HtmlFormat;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PracticeWritingQuestionsFragment extends Base_F{
	public TextView startPracticebyinput;
	public TextView startPracticebyphotograph;
	/**
	 * Set by getEssay's success and also handed to the host activity through mQuestionListeningL.
	 */
	public Essay mEssay;
	public ViewGroup startPracticebyinpu;
	public ViewGroup startPracticebyphotograp;
	WebSettings setting;
	/**
	 * retCode read from the correction data; a missing key throws before onSuccess runs.
	 */
	int statucode;
	/**
	 * Parsed only once: later responses reuse the first parsed object because of the null check in
	 * onSuccess.
	 */
	EssayMarking mEssayMarking;

	/**
	 * The "data" object of the correction response, kept as a field so the inner onSuccess can
	 * parse it after onResponse returns.
	 */
	JSONObject data = null;
	LinearLayout explain;
	PracticeWritingLActivity activity;
	/**
	 * Absolute path of the file most recently made by createImageFile, the same file the camera is
	 * told to write to.
	 */
	public String mCurrentPhotoPath;
	/**
	 * ID of retData in the correction record, filled in when the saved answer loads.
	 */
	public int WCID;
	WebView wv;

	@Override
    protected int getLayoutId() {
        return R.layout.fragment_practicewriting_questions;
    }
	
	@SuppressWarnings("deprecation")
	@Override
    protected void afterCreate(View view, Bundle savedInstanceState) {
		explain=(LinearLayout) rootView.findViewById(R.id.stim);
		// Built in code with the application context rather than the activity, and added into the
		// stim container so onDestroy can detach and destroy it.
		wv=new WebView(getActivity().getApplication());
		wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setting=wv.getSettings();
	    setting.setJavaScriptEnabled(true);
		// Mixed-content mode exists only from API 21, and TEXT_AUTOSIZING only from API 19; older
		// devices fall back to NORMAL.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
	        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
	    } else {
	        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	    }
	    setting.setLoadWithOverviewMode(true);
		setting.setAppCacheEnabled(true);
		// Cached pages are used whenever present, even if stale, and the network is only used on a
		// cache miss.
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		setting.setBuiltInZoomControls(true);// 支持缩放
		setting.setSupportZoom(true); // 支持缩放
		setting.setDisplayZoomControls(false);
		wv.requestFocus();
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		explain.addView(wv);
		wv.setWebViewClient(new WebViewClient(){
			@Override
			@Deprecated
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(url, "shouldOverrideUrlLoading:");
				// These schemes are handed to an external app and true is returned so the WebView
				// does not try to load them; any other URL gets the default handling.
				if (url.startsWith("mailto:") || url.startsWith("geo:")||url.startsWith("tel:")) {
				    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				    startActivity(intent);
				    return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels that load rather than proceeding.
				handler.cancel();
			}
		});
		startPracticebyinput=(TextView) rootView.findViewById(R.id.inputDirect);
		startPracticebyphotograph=(TextView) rootView.findViewById(R.id.startPractice);
		startPracticebyinpu=(ViewGroup) rootView.findViewById(R.id.inputDirec);
		startPracticebyphotograp=(ViewGroup) rootView.findViewById(R.id.startPractic);
		// Runs last because its callbacks use the views looked up above.
		getEssay();
    }

	private void getEssay() {
		// The host must be a PracticeWritingLActivity, or this cast throws.
		activity=(PracticeWritingLActivity) mActivity;
		U_Dialog.showProgress(mActivity, true);
		// Seconds since the epoch plus the server offset, e.g. 1,700,000,000,123 ms gives
		// 1,700,000,000 before the offset; the same value is hashed into Auth and enciphered into
		// AuthTime.
		String time=String.valueOf(System.currentTimeMillis()/1000+MyApp.TIMEfromServer);
		Requestt.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetIELTSWritingByID&Id="+activity.idOrwidfromWritingrecord+"&Auth="+MD5.getMessageDigest(("VerifyType"+time).getBytes()).toUpperCase()
				+"&AuthTime="+U_Des.enciphertime(time),new MyStringCallback<Essay>(){
			@Override
			protected void onNullData () {
				showToast(R.string.noquestion);
				activity.finish();
			}

			@Override
			protected void dismissProgress() {
				U_Dialog.dismissProgress();
			}

			@Override
			protected void onErr() {
				showToast(R.string.makeorderfailed);
				activity.finish();
			}

			@Override
			public void onSuccess(Essay data) {
                // The Essay is stored and shared before getCheckstate runs, and the HTML is loaded
                // last.
                mEssay = data;
				activity.mQuestionListeningL=mEssay;
				getCheckstate();
				String titlestem = mEssay.TitleStem;
				String content = U_HtmlFormat.getNewContent(titlestem);
				wv.loadData(content, "text/html; charset=utf-8", null);
			}

			@Override
			public Class getType () {
				return Essay.class;
			}
		});
	}

	private void getCheckstate () {
		// An empty record ID means there is no earlier answer, so both entries get icons and
		// listeners and no second request is made.
		if (TextUtils.isEmpty(activity.idFromWritingrecord)) {
			startPracticebyphotograph.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_announcement_black_18dp,0,0,0);
 			startPracticebyinput.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_aspect_ratio_black_18dp,0,0,0);
			initListener(startPracticebyinpu,startPracticebyphotograp);
			U_Dialog.dismissProgress();
			// The host button is enabled here, and at the end of onResponse in the other branch,
			// but not on paths that close the activity.
			activity.toSpokenExtensiveread.setEnabled(true);
		}else {
			U_Dialog.showProgress(mActivity,true);
			String time = String.valueOf(System.currentTimeMillis()/1000+MyApp.TIMEfromServer);
			// Sends the user ID, the answer record ID as WCID and the prompt ID as WID.
			Requestt.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetIELTSWritingCorrectionByID"+"&Auth="+MD5.getMessageDigest(("VerifyType"+time).getBytes()).toUpperCase()+"&AuthTime="+U_Des.enciphertime(time)+"&UID="+ MyApp.uc_Uid+(TextUtils.isEmpty(activity.idFromWritingrecord)?"":"&WCID="+activity.idFromWritingrecord)+"&WID="+activity.idOrwidfromWritingrecord,new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					e.printStackTrace();
					dismissProgress();
					showToast(R.string.makeorderfailed);
					activity.finish();
				}

				@Override
				public void onResponse(String response, int id) {
					// The body must be a JSON object with an int "code" and a "data" object; a
					// non-zero code or any parse failure closes the activity.
					JSONTokener jsonParser = new JSONTokener(response);
					try {
						JSONObject httpdata = (JSONObject) jsonParser.nextValue();
						int code = httpdata.getInt("code");
						if (code!=0) {
							U_Log.e("请求失败 ",httpdata.toString());
							dismissProgress();
							mActivity.finish();
							return;
						}
						data = httpdata.getJSONObject("data");
					} catch (Exception e) {
						e.printStackTrace();
						dismissProgress();
						mActivity.finish();
						return;
					}
					if (data == null) {
						onNullData();
						U_Log.e("请求成功但data为空哇",data.toString());
						dismissProgress();
					}else {
						try {
							// A missing retCode only dismisses the progress dialog, so the entries
							// stay without listeners.
							statucode = data.getInt("retCode");
							onSuccess(statucode);
						} catch (Exception e) {
							e.printStackTrace();
							dismissProgress();
						}
					}
					activity.toSpokenExtensiveread.setEnabled(true);
				}

				// Same setup as the fresh-attempt branch of getCheckstate.
				protected void onNullData () {
					startPracticebyphotograph.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_announcement_black_18dp, 0, 0, 0);
					startPracticebyinput.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_aspect_ratio_black_18dp, 0, 0, 0);
					initListener(startPracticebyinpu, startPracticebyphotograp);
				}

				protected void dismissProgress () {
					U_Dialog.dismissProgress();
				}

				// Switches to review mode: the photo entry is hidden, the typed entry is
				// relabelled and its click listener is replaced.
				private void onSuccess (int statuCode) {
					if (mEssayMarking == null) {
						mEssayMarking = new Gson().fromJson(data.toString(),EssayMarking.class);
					}
					WCID = mEssayMarking.retData.ID;
					startPracticebyphotograp.setVisibility(View.GONE);
					startPracticebyinput.setText("查看作答");
					startPracticebyinpu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(activity.idOrwidfromWritingrecord)&&!TextUtils.isEmpty(activity.idFromWritingrecord)) {
								Bundle bundle = new Bundle();
								// Empty WritingContent means the answer was a photo; ImgUrl opens
								// in ShowPicActivity only if it has a dot, so "a.jpg" opens and a
								// value with no dot shows the not-found toast.
								if ((TextUtils.isEmpty(mEssayMarking.retData.WritingContent))) {
									String imgURl = mEssayMarking.retData.ImgUrl;
									if (imgURl.contains(".")) {
										bundle.putString("myinputanswer",imgURl);
										bundle.putString("LID", activity.idFromWritingrecord);
										toAWithBundle(ShowPicActivity.class,bundle);
									}else {
										showToast("抱歉， 文件不存在");
									}//跳转查看我的作答：拍照搜题作答
								}else{//跳转查看我的作答：直接输入作答
									// Typed answer: the text goes under "photewritinganswer" with
									// an empty "myinputanswer".
									String imgURl = mEssayMarking.retData.WritingContent;
									bundle.putString("photewritinganswer", imgURl);
									bundle.putString("myinputanswer", "");
									bundle.putString("LID", activity.idFromWritingrecord);
									toAWithBundle(MyWritingAnswerAcitivity.class, bundle);}
								U_Log.e("wcid",activity.idFromWritingrecord);
							}
						}
					});
					dismissProgress();
				}
			});
		}
	}

	@Override
	protected void clickk (View view) {
		switch (view.getId()) {
		case R.id.startPractic://照片搜题
			Intent toTakePic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File photoFile;
			try {
				photoFile = createImageFile();
				if (photoFile != null) {
					Uri imageUri;
					// Below API 24 a plain file Uri is used; from API 24 on, a file Uri in an
					// intent throws FileUriExposedException, so a FileProvider content Uri is
					// used.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
						imageUri = Uri.fromFile(photoFile);
					} else {
						imageUri = FileProvider.getUriForFile(mActivity, "com.syvotix.fileprovider", photoFile);
					}
					toTakePic.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
					try {
						// Started from the activity, so the result reaches the activity's
						// onActivityResult with request code 0, not this fragment's.
						mActivity.startActivityForResult(toTakePic, 0);
						// The analytics event is logged only after the camera has started.
						Map<String , String> map_ = new HashMap<>();
						map_.put("type","picWriting");
						MobclickAgent.onEvent(mActivity,"practice",map_);
					} catch (Exception e) {
						showToast(getString(R.string.cameraerr));
						e.printStackTrace();
					}
				} 
			} catch (Exception e1) {
				// Catches failures from createImageFile and FileProvider, such as a path the
				// provider is not set up for.
				showToast("系统出错啦");
				e1.printStackTrace();
			}
			break;
		case R.id.inputDirec://直接输入
			Bundle bundle=new Bundle();
			// The prompt ID is passed to the typing screen under the key "progress".
			bundle.putString("progress", activity.idOrwidfromWritingrecord);
			toAforresultWithBundle(InputWritingActivity.class, bundle);
			Map<String , String> map_ = new HashMap<>();
			map_.put("type","textWriting");
			MobclickAgent.onEvent(mActivity,"practice",map_);
			break;
		}
	}
	
	/**
	 * Builds only a path, e.g. writing1700000000123.jpg, and does not create the file; it is
	 * placed in the external storage root when that is mounted, or else in the app-private
	 * "writing" dir.
	 */
	public File createImageFile() {
	    // Create an image file name
		File storageDir;
	    String imageFileName = "writing" + System.currentTimeMillis();//整个的图片名字
	    //图片储存的根目录
	    if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
	    	storageDir = Environment.getExternalStorageDirectory();
	    }else {
	    	storageDir = mActivity.getDir("writing", Context.MODE_PRIVATE);
	    }
	    //后缀
	    File image = new File(storageDir,imageFileName+".jpg");
	    mCurrentPhotoPath = image.getAbsolutePath();
	    return image;
	}
	@Override
	public void onDestroy() {
		// The WebView is removed from its parent before it is destroyed, and setting wv to null
		// makes onResume and onPause skip it.
		explain.removeAllViews();
		if (wv!=null) {
			wv.stopLoading();
			wv.removeAllViews();
			wv.destroy();
			wv=null;
		}
		explain=null;
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		if (wv!=null) {
			wv.onResume();
			// pauseTimers and resumeTimers act on every WebView in the process, not only this one.
			wv.resumeTimers();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (wv!=null) {
			wv.onPause();
			wv.pauseTimers();
		}
	}
}
