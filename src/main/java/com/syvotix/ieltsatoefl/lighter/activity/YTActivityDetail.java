/*
 * Shows one study resource's detail. onCreate builds a WebView, wires the views and a
 * related-items list, then getRecommendationsAnd fetches the resource and fills in the title,
 * time, HTML body, related list and like/collect icons. The voted and stored fields hold the
 * current state as the action code sent to the server: 1 or 2 for like, 3 or 4 for collect. click
 * flips one of them at once and voteOrAndStoreOr posts it, and updaeUI then sets the icon or
 * restores the flag depending on the outcome. Tapping a related item reopens this activity for
 * that item.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.Contentt;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_HtmlFormat;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class YTActivityDetail extends BaseWithTitle_A {
	TextView vote,store,titlee,time;
	FrameLayout content;
	protected BaseQuickAdapter mHomeAdapter;
	RecyclerView recommends;
	/**
	 * Shared with mHomeAdapter: onSucceed appends the related items here, and item clicks read the
	 * target ID from it by position.
	 */
	protected List<Contentt.RelatedDataBean> mItemQuestionInListneningLsitLs = new ArrayList<>();
	int mItemYTID;
	ViewGroup voteOr,storeOr;
	WebView wv;
	WebSettings setting;
	String titleeee;

	@Override
	protected int getLayout() {
		return R.layout.activity_ytdetail;
	}

	/**
	 * 2 means not liked and 1 means liked; the value is also the ActionType that voteOrAndStoreOr
	 * sends.
	 */
	int voted = 2;
	/**
	 * 4 means not collected and 3 means collected, used the same way as voted.
	 */
	int stored = 4;
	/**
	 * Set to 1 after a collect or uncollect request succeeds and to 0 after one fails; updaeUI
	 * turns it into the activity result.
	 */
	int changed;
	@Override
	protected void settitlebar() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built with the application context and attached to content only when the detail body
		// arrives; onDestroy detaches and destroys it.
		wv = new WebView(getApplicationContext());
		wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		setting = wv.getSettings();
		setting.setJavaScriptEnabled(true);         // 让WebView支持JavaScript脚本
		setting.setSupportZoom(false);
		setting.setLoadWithOverviewMode(true);
		setting.setDisplayZoomControls(false);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// A link tapped in the body opens through an external ACTION_VIEW intent; returning true
		// stops the WebView from loading it itself.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
		});

		// The resource ID from the launching bundle, used by both the detail request and the
		// like/collect requests.
		mItemYTID = mBundle.getInt("LID");
		titlee = f(R.id.titlee);
		time = f(R.id.time);
		content = f(R.id.content);
		recommends = f(R.id.recommends);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		recommends.setLayoutManager(mLayoutManager);
		voteOr = f(R.id.voteOr);
		storeOr = f(R.id.storeOr);
		store = f(R.id.store);
		vote = f(R.id.vote);
		// The adapter must exist before setAdapter, before the click listener is attached and
		// before the request callback notifies it.
		getAdapter();
		recommends.setAdapter(mHomeAdapter);
		getRecommendationsAnd();
		mHomeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Overwrites LID in the same bundle so the new instance loads the tapped item, and
				// finish keeps only one detail screen on the stack.
				mBundle.putInt("LID",mItemQuestionInListneningLsitLs.get(position).ID);
				toAWithBundle(YTActivityDetail.class);
				finish();
			}
		});

		initListeners(voteOr,storeOr);
	}

	/**
	 * 请求推荐&详情内容
	 */
	private void getRecommendationsAnd() {
		// u is the current Unix seconds plus the offset MyApp.TIMEfromServer; it is hashed into
		// Auth and enciphered into AuthTime, so both values come from the same timestamp.
		String u = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
		HttpUtil.get("http://service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetPlanResourceByID&UID=" + MyApp.uc_Uid + "&ID=" + mItemYTID + "&Auth=" + MD5.getMessageDigest(("VerifyType" + u).getBytes()).toUpperCase() + "&AuthTime=" + U_Des.enciphertime(u),
				new CallbackForasynchttp<Contentt>(){
					@Override
					protected void onFailur() {
						showToast(R.string.makeorderfailed);
					}

					@Override
					protected void onNullData() {
						showToast(R.string.noquestion);
					}

					@Override
					protected void dismissProgress() {
						super.dismissProgress();
					}

					@Override
					protected void onSucceed(Contentt datas) {
						// Related items are appended only when present; a null or empty list
						// leaves the recommendations empty.
						if(datas.RelatedData != null && !datas.RelatedData.isEmpty()) {
							mItemQuestionInListneningLsitLs.addAll(datas.RelatedData);
							mHomeAdapter.notifyDataSetChanged();
						}
						titleeee= datas.Title;
						// The server flags reset both state fields, so a later tap toggles from
						// the server's state. For example, IsCollected true gives stored 3, and
						// the next tap sends 4.
						if(datas.IsCollected){
							stored = 3;
							store.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stored,0,0,0);
						}else {
							stored = 4;
							store.setCompoundDrawablesWithIntrinsicBounds(R.drawable.storeto,0,0,0);
						}
						if(datas.IsLiked){
							voted = 1;
							vote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voted,0,0,0);
						}else {
							vote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voteto,0,0,0);
							voted = 2;
						}
						// The null check on wv skips the body when the response arrives after
						// onDestroy has cleared it.
						if(!TextUtils.isEmpty(datas.Content) && wv != null){
							wv.loadData(U_HtmlFormat.getNewContent(datas.Content), "text/html; charset=utf-8", null);
							content.addView(wv);
						}
						if(!TextUtils.isEmpty(datas.Title)){
							titlee.setText(datas.Title);
						}
						if(!TextUtils.isEmpty(datas.CreateTime)){
							time.setText(datas.CreateTime);
						}
					}
				});
	}

	private void getAdapter() {
		mHomeAdapter = new BaseQuickAdapter<Contentt.RelatedDataBean, BaseViewHolder>(R.layout.item_tex,mItemQuestionInListneningLsitLs) {
			@Override
			protected void convert(BaseViewHolder baseViewHolder, Contentt.RelatedDataBean o) {
				TextView textView = baseViewHolder.getView(R.id.textt);
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yt, 0,0, 0);
				textView.setText(o.Title);
			}
		};
	}

	@Override
	protected void click(View v) {
		super.click(v);
		switch (v.getId()) {
			case R.id.storeOr:
				// The flag is flipped before the request so ActionType is the requested new state;
				// updaeUI restores it if the request fails.
				if(stored==4){
					stored = 3;
				}else
					stored = 4;
				voteOrAndStoreOr(stored);
				break;
			case R.id.voteOr:
				if(voted==2){
					voted = 1;
				}else
					voted = 2;
				voteOrAndStoreOr(voted);
				break;
			default:
				break;
		}
	}

	/**
	 * 点赞或收藏
	 */
	private void voteOrAndStoreOr(final int ActionType) {
		String u = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
		// Uses the same timestamp-based Auth and AuthTime as the detail request, plus ActionType.
		HttpUtil.post("http://service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=DoActionToPlanResource&UID=" + MyApp.uc_Uid +"&ActionType="+ActionType+ "&ID=" + mItemYTID + "&Auth=" + MD5.getMessageDigest(("VerifyType" + u).getBytes()).toUpperCase() + "&AuthTime=" + U_Des.enciphertime(u),
				new CallbackForasynchttp(){
					@Override
					protected void onFailur() {
						showToast(R.string.makeorderfailed);
						updaeUI(ActionType,true);
					}

					@Override
					protected void onMinusNine() {
						showToast("数据不存在");
						updaeUI(ActionType,true);
					}

					// An empty response body counts as success for this action.
					@Override
					protected void onNullData() {
						showToast("操作成功~");
						updaeUI(ActionType,false);
					}
				});
	}

	/**
	 * On success only the icon changes, because click already flipped the flag; on failure both
	 * flag and icon go back. For example, a like tap with voted 2 sets voted 1 and sends 1; if
	 * that fails, the icon reverts to voteto and voted returns to 2.
	 */
	private void updaeUI(int ActionType, boolean failed) {
		switch (ActionType){
			case 1:
				if(!failed){
					vote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voted,0,0,0);
				}else {
					vote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voteto,0,0,0);
					voted = 2;
				}
				break;
			case 2:
				if(!failed){
					vote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voteto,0,0,0);
				}else {
					vote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voted,0,0,0);
					voted = 1;
				}
				break;
			case 3:
				if(!failed){
					store.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stored,0,0,0);
					changed = 1;
				} else {
					changed = 0;
					stored = 4;
					store.setCompoundDrawablesWithIntrinsicBounds(R.drawable.storeto,0,0,0);
				}
				break;
			case 4:
				if(failed){
					changed = 0;
					stored = 3;
					store.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stored,0,0,0);
				}else {
					changed = 1;
					store.setCompoundDrawablesWithIntrinsicBounds(R.drawable.storeto,0,0,0);
				}
				break;
			default:
				break;
		}
		// Result code 1 tells the caller the collection changed. This runs after every like or
		// collect response, so a like keeps the last collect outcome.
		setResult(changed == 1 ? 1 : RESULT_CANCELED);
	}

	@Override
	public void onResume() {
		if (wv != null) {
			wv.onResume();
			wv.resumeTimers();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (wv != null) {
			wv.onPause();
			wv.pauseTimers();//暂停所有WebView的计时器
		}
	}
	@Override
	public void onDestroy() {
		// The WebView is detached from its container before destroy; resumeTimers undoes the
		// global timer pause from onPause.
		content.removeAllViews();
		wv.stopLoading();
		wv.removeAllViews();
		wv.resumeTimers();
		wv.destroy();
		wv = null;
		content = null;
		super.onDestroy();
	}

}
