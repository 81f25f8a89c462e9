/*
 * Hosts a category's strategy list and the user's collection as two fragments in one container,
 * switching between them with the title-bar image or the back button. settitlebar picks the title
 * from the "Classification" bundle value and wires up the image. showFragment creates each
 * fragment once, under tag "0" or "1", and afterwards only hides or shows it. The intent extra
 * IS_COLLECT opens the collection directly.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.fragment.YTListFragment;
import com.syvotix.ieltsatoefl.lighter.fragment.YTListStoredFragment;
import com.syvotix.ieltsatoefl.util.U_Validate;

public class YTListActivity extends BaseWithTitle_A {
	ImageView otherImg;
	String titl;
	final String tit="我的收藏";
	public int type = 1;
	Fragment curFragment;
	FragmentManager fm;
	/**
	 * 传递的bool
	 */
	public static String IS_COLLECT = "is_collect";
	boolean refreshytliststroed;
	@Override
	protected int getLayout() {
		return 0;
	}
	/**
	 * 1 while the list is shown, so a tap opens the collection; 0 while the collection is shown,
	 * so a tap or back returns to the list.
	 */
	int showOr = 1;
	YTListFragment listFragment;
	YTListStoredFragment storedFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		//为了同步我的收藏跳转过来的
		Intent intent = getIntent();
		boolean collect = intent.getBooleanExtra(IS_COLLECT, false);
		if(collect){ //收藏过来的
			// showOr is reset to 1 after openAllTime here, so a back press finishes the activity
			// instead of switching to the list.
			openAllTime();
			showOr = 1;
		}else { //本地的
			showFragment(String.valueOf(0),YTListFragment.class);
		}
	}


	@Override
	protected void otherClick() {
		if(showOr==1){
			openAllTime();
		}else
			closeAlltime();
	}

	public void closeAlltime() {
		showOr = 1;

		title.setText(titl);
		showFragment(String.valueOf(0), YTListFragment.class);
		otherImg.setVisibility(View.VISIBLE);
	}

	public void openAllTime() {
		showOr = 0;
		title.setText(tit);
		showFragment(String.valueOf(1), YTListStoredFragment.class);
		otherImg.setVisibility(View.GONE);
	}

	@Override
	protected void settitlebar() {
		other.setVisibility(View.GONE);
		otherImg = f(R.id.otherimg);
		otherImg.setVisibility(View.GONE);
		otherImg.setBackgroundResource(R.mipmap.tostore);
		int dp = U_Validate.dp2px(this,13);
		otherImg.setPadding(dp,dp,dp,dp);
		otherImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otherClick();
			}
		});
		titl=null;
		// Values 1 to 6 select the category title; any other value leaves titl null.
		type = mBundle.getInt("Classification");
		switch (type){
			case 1:
				titl="口语攻略";
				break;
			case 2:
				titl="听力攻略";
				break;
			case 3:
				titl="阅读攻略";
				break;
			case 4:
				titl="写作攻略";
				break;
			case 5:
				titl="考试指南";
				break;
			case 6:
				titl="真题预测";
				break;
			default:
				break;
		}
		title.setText(titl);
	}

	/**
	 * Each fragment is found by tag, so it is created once and keeps its state; switching hides
	 * the current fragment and adds or shows the target. If newInstance fails, nothing changes and
	 * curFragment stays as it was.
	 */
	private void showFragment(String tag, Class<? extends Fragment> modelFragment) {
		Fragment f = fm.findFragmentByTag(tag);
		if (f == null) {
			try {
				f = modelFragment.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if(curFragment==null) {
				fm.beginTransaction().add(R.id.container, f, tag).commit();
			}else
				fm.beginTransaction().hide(curFragment).add(R.id.container, f, tag).commit();
		} else {
			// Asking for the fragment already shown does nothing.
			if(curFragment==f)return;
			if(curFragment!=null)
				fm.beginTransaction().hide(curFragment).show(f).commit();
			else
				fm.beginTransaction().show(f).commit();
		}
		curFragment = f;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is what YTActivityDetail sets after a successful collect change; any other
		// code clears the flag.
		refreshytliststroed = resultCode==1? true:false;
	}

	@Override
	public void onBackPressed() {
		if(showOr==0)
			closeAlltime();
		else
			super.onBackPressed();
	}

}
