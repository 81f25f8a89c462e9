/*
 * Hosts four bottom tabs, each backed by a fragment kept in the support FragmentManager under a
 * tag from "0" to "3", and switches between them by hiding the current fragment and showing or
 * adding the chosen one. The tag of the visible fragment is kept in whichF, saved under "LID", and
 * read back on restore to highlight the matching tab icon. On creation it sends the user to login
 * when there is no session, requests audio and storage permissions while U_SP.YTBBeen is false for
 * the current uid, and starts a silent update check. Permission results come back through the
 * PermissionListener callbacks with request code 200.
 */
package com.syvotix.ieltsatoefl;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotix.ieltsatoefl.lighter.activity.Base_A;
import com.syvotix.ieltsatoefl.lighter.activity.ToLoginOrRegirstActivity;
import com.syvotix.ieltsatoefl.lighter.fragment.CourseFragment;
import com.syvotix.ieltsatoefl.lighter.fragment.MineFragment;
import com.syvotix.ieltsatoefl.lighter.fragment.PracticeFragment;
import com.syvotix.ieltsatoefl.lighter.fragment.YTFragment;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.syvotix.ieltsatoefl.util.U_SP;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class MainActivity extends Base_A implements PermissionListener {

	/**
	 * Tab labels whose top compound drawable shows a selected or unselected icon; after each
	 * handled click exactly one of the four shows the selected icon.
	 */
	TextView toM;
	TextView toP;
	TextView toYT;
	TextView course;
	FragmentManager fm;
	/**
	 * Tag of the visible fragment: "0" PracticeFragment, "1" CourseFragment, "2" YTFragment, "3"
	 * MineFragment; stays null until showFragment completes once.
	 */
	String whichF;
	/**
	 * The fragment currently visible; showFragment compares it by identity to skip a transaction
	 * when the same tab is chosen again.
	 */
	public Fragment curFragment;

	/**
	 * Package id handed to the update helper in checkUpdateSilent.
	 */
	static final String packageName="com.syvotix.ieltsatoefl";


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the tab tag so a recreated activity can show the same fragment and icon again; it
		// is null if no fragment was ever shown.
		outState.putString("LID", whichF);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		try {
			// A null or non-numeric tag makes parseInt throw, which goes to the catch and falls
			// back to the practice icons; a number outside 0 to 3 hits default and leaves the
			// icons unchanged. For example, "2" selects the exam icon and clears the other three.
			switch (Integer.parseInt(savedInstanceState.getString("LID"))) {
                case 0:
                    toP.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_practice_sel, 0, 0);
                    toM.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_me_unsel, 0, 0);
                    toYT.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_exam_unsel, 0, 0);
                    course.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_class_unsel, 0, 0);
                    break;
                case 1:
                    toP.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_practice_unsel, 0, 0);
                    toYT.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_exam_unsel, 0, 0);
                    toM.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_me_unsel, 0, 0);
                    course.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_class_sel, 0, 0);
                    break;
                case 2:
                    toP.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_practice_unsel, 0, 0);
                    toYT.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_exam_sel, 0, 0);
                    toM.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_me_unsel, 0, 0);
                    course.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_class_unsel, 0, 0);
                    break;
                case 3:
                    toP.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_practice_unsel, 0, 0);
                    toM.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_me_sel, 0, 0);
                    toYT.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_exam_unsel, 0, 0);
                    course.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_class_unsel, 0, 0);
                    break;
                default:
                    break;
            }
		} catch (Exception e) {
			toP.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_practice_sel, 0, 0);
			toM.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_me_unsel, 0, 0);
			toYT.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_exam_unsel, 0, 0);
			course.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_class_unsel, 0, 0);
			U_Log.e(e);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A UID of 0 together with no stored login means there is no session, so the login screen
		// is started and this activity finishes; there is no early return, so the setup below
		// still runs in this call.
		if (U_SP.getUser().UID == 0L && !U_SP.hasLogined()) {
			toA(ToLoginOrRegirstActivity.class);
			showToast(R.string.logouted);
			finish();
		}
		// The permission request happens only while U_SP.YTBBeen reports false for the current
		// uid.
		if (!U_SP.YTBBeen(MyApp.uc_Uid+"")) {
			permissOr();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().setBackgroundDrawable(null);
        // From Lollipop on, content is laid out behind a transparent status bar; on KitKat the
        // translucent-status flag is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }else if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		toP = (TextView) findViewById(R.id.practicetab);
		toM = (TextView) findViewById(R.id.minetab);
		toYT = (TextView) findViewById(R.id.yttab);
		course = (TextView) findViewById(R.id.course);
		fm = getSupportFragmentManager();
		// A fresh start shows tag "0"; after recreation the saved tag is reused. PracticeFragment
		// is passed in both cases, but it is only instantiated when the FragmentManager holds no
		// fragment with that tag.
		showFragment(savedInstanceState == null ? String.valueOf(0) : savedInstanceState.getString("LID"), PracticeFragment.class);
		// Passes the four tabs to the base class listener setup; click(View) handles their ids.
		initListeners(
				toM,
				toP,
				toYT,
				course);
		checkUpdateSilent();
	}

	private void checkUpdateSilent() {
		if(!TextUtils.isEmpty(packageName)) {
			// Sets up the update helper with the app context and an accent color, then schedules
			// an automatic check for this package with an interval of 10*1000 ms.
			UpdateHelper.getInstance().init(getApplicationContext(), Color.parseColor("#0A93DB"));
			UpdateHelper.getInstance().setDebugMode(MyApp.Debug);
			long intervalMillis = 10*1000L;
			UpdateHelper.getInstance().autoUpdate(packageName, false, intervalMillis);
		}
	}
	/**
	 * Reports user type 9 for the current uid. Auth is the uppercase MD5 of "VerifyType" plus a
	 * time string built from the current time in seconds and MyApp.TIMEfromServer, and AuthTime
	 * carries that same string enciphered.
	 */
	private void updateUsreType() {
		String u = System.currentTimeMillis()/1000+MyApp.TIMEfromServer+"";
		HttpUtil.get("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=UpdateAppUserType&UserType=9"
				+"&UID="+MyApp.uc_Uid
				+"&Auth="+ MD5.getMessageDigest(("VerifyType"+u).getBytes()).toUpperCase()
				+"&AuthTime="+U_Des.enciphertime(u), new CallbackForasynchttp() {
			// Both the -10 reply and the empty-data reply record the uid with U_SP.YTBToBe, so
			// either counts as done.
			@Override
			protected void onMinusTen() {
				if (MyApp.Debug)
					showToast("已有用户类型记录，禁止更新！");
				U_SP.YTBToBe(MyApp.uc_Uid+"");
			}

			@Override
			protected void onNullData() {
				if (MyApp.Debug)
					showToast("更新账户成功");
				U_SP.YTBToBe(MyApp.uc_Uid+"");
			}

			// Server errors, account errors and request failures each show a message and close the
			// activity.
			@Override
			protected void onMinusThree() {
				showToast("服务器异常了");
				finish();
			}

			@Override
			protected void onMinusNine() {
				showToast("账户出现问题了，请重试哦~");
				finish();
			}

			@Override
			protected void onFailur() {
				showToast(R.string.makeorderfailed);
				finish();
			}

			private void wrong() {
				U_Dialog.dismissProgress();
				showToast(R.string.makeorderfailed);
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so a logout done on another screen sends the user to login when
		// they come back here.
		if (!U_SP.hasLogined()) {
			toA(ToLoginOrRegirstActivity.class);
			showToast(R.string.logouted);
			finish();
		}
		super.onResume();
	}

	/**
	 * Looks the fragment up by tag first so each tab keeps a single instance. A new instance is
	 * added to the ontainer view while the previous one is only hidden, not replaced, which keeps
	 * its state.
	 */
	private void showFragment(String tag, Class<? extends Fragment> modelFragment) {
		Fragment f = fm.findFragmentByTag(tag);
		if (f == null) {
			try {
				f = modelFragment.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				// If the class cannot be instantiated, nothing is shown and whichF and curFragment
				// keep their old values.
				return;
			}
			if (curFragment == null) {
				fm.beginTransaction().add(R.id.ontainer, f, tag).commit();
			} else {
				fm.beginTransaction().hide(curFragment).add(R.id.ontainer, f, tag).commit();
			}
		} else {
			if (curFragment == f)
				return;
			if (curFragment != null) {
				fm.beginTransaction().hide(curFragment).show(f).commit();
			} else {
				fm.beginTransaction().show(f).commit();
			}
		}
		// Reached only after a fragment has been made visible, so the saved tag always matches
		// curFragment.
		whichF = tag;
		curFragment = f;
	}

	@Override
	protected void click(View v) {
		// Each branch shows the tab's fragment by its tag, then sets the tapped tab's icon to
		// selected and the other three to unselected.
		switch (v.getId()) {
			case R.id.minetab:
				showFragment(String.valueOf(3), MineFragment.class);
                toP.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_practice_unsel, 0, 0);
                toM.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_me_sel, 0, 0);
                toYT.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_exam_unsel, 0, 0);
                course.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_class_unsel, 0, 0);
				break;
			case R.id.practicetab:
				showFragment(String.valueOf(0), PracticeFragment.class);
                toP.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_practice_sel, 0, 0);
                toM.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_me_unsel, 0, 0);
                toYT.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_exam_unsel, 0, 0);
                course.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_class_unsel, 0, 0);
				break;
			case R.id.yttab:
				showFragment(String.valueOf(2), YTFragment.class);
                toP.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_practice_unsel, 0, 0);
                toYT.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_exam_sel, 0, 0);
                toM.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_me_unsel, 0, 0);
                course.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_class_unsel, 0, 0);

				break;
			case R.id.course:
				showFragment(String.valueOf(1), CourseFragment.class);
                toP.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_practice_unsel, 0, 0);
                toYT.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_exam_unsel, 0, 0);
                toM.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_me_unsel, 0, 0);
                course.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tab_class_sel, 0, 0);
				break;
			default:
				break;
		}
	}

	@Override
	public void onSucceed(int requestCode, List<String> grantPermissions) {
		// 200 is the request code that permissOr uses. Success is checked again against all three
		// permissions, because only some may have been granted; if any is missing, the settings
		// dialog opens and the activity closes.
		switch (requestCode) {
			case 200:
				if(AndPermission.hasPermission(this, "android.permission.RECORD_AUDIO","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE")){
					Toast.makeText(this, "获取相关权限成功", Toast.LENGTH_SHORT).show();
				}else{
					AndPermission.defaultSettingDialog(this, requestCode).show();
					Toast.makeText(this, "获取权限失败将导致不能录音，拍照，可重启重试", Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onFailed(int requestCode, List<String> deniedPermissions) {
		// A denial closes the activity only when one of the three permissions is still missing.
		switch (requestCode) {
			case 200:
				if(!AndPermission.hasPermission(this, "android.permission.RECORD_AUDIO","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE")){
					AndPermission.defaultSettingDialog(this, requestCode).show();
					Toast.makeText(this, "获取权限失败将导致不能录音，拍照，可重启重试", Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull  int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the system result to AndPermission, which calls back onSucceed or onFailed on
		// this activity.
		AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	protected void permissOr() {
		if (!AndPermission.hasPermission(this, "android.permission.RECORD_AUDIO","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE")) {
			// Runtime requests exist only from Android M; on earlier versions the settings dialog
			// is shown directly with the same code 200.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					AndPermission.with(this)
							.requestCode(200)
							.permission("android.permission.RECORD_AUDIO","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"
							).rationale(new RationaleListener() {
								@Override
								public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
									// Shows the library's rationale dialog, where the user can
									// resume or cancel the request.
									AndPermission.rationaleDialog(MainActivity.this, rationale).show();
								}
							}).send();
			}else{
				AndPermission.defaultSettingDialog(this, 200).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back moves the whole task to the background instead of finishing, so the tabs and their
		// fragments stay alive.
		moveTaskToBack(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			// Code 200 matches the settings dialog opened by the permission flow; other codes are
			// ignored.
			case 200:
				Toast.makeText(this, "用户从设置回来了", Toast.LENGTH_LONG).show();
				break;
		}
	}

	/**
	 * toString prints the Chinese title, English title, Chinese author and English author on four
	 * lines, with "null" for any field that is not set.
	 */
	public static class DailySentence{
		public int ID;
		public String ChineseTitle;
		public String EnglishTitle;
		public String ChineseAuthor;
		public String EnglishAuthor;

		@Override
		public String toString() {
			return ChineseTitle+"\n"+EnglishTitle+"\n"+ChineseAuthor+"\n"+EnglishAuthor;
		}
	}
}
