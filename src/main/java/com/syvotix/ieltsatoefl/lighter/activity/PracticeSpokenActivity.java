/*
 * Two-page screen with a pair of toggle labels: one page lists questions, the other shows
 * extensive reading, and both fragments share one container. onCreate stores the bundle extra in
 * mBundle, creates the fragment manager and calls showFirstFragment before the labels and title
 * are looked up, so an override of that hook cannot use those fields. A tap goes through click to
 * showFragment, tagged with the tapped view's id, and then to the matching restyling method.
 * Fields are public or protected so subclasses such as the writing screen can reuse them.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.fragment.PracticeSpokenExtensivereadFragment;
import com.syvotix.ieltsatoefl.lighter.fragment.PracticeSpokenQuestionsFragment;
import com.syvotix.ieltsatoefl.model.ItemQuestionInSpokenListS;
import com.syvotix.ieltsatoefl.model.QuestionSpokenL;

import java.util.ArrayList;

public class PracticeSpokenActivity extends Base_A {
	
	/**
	 * Fragment currently shown, shared with showFragment; null until the first page is added.
	 */
	Fragment				curFragment;
	protected FragmentManager fm;
	public TextView toSpokenExtensiveread;
	public TextView toSpokenQuestions;

    public QuestionSpokenL questionListeningL;
    protected LocalBroadcastManager localBroadcastManager;
    
    /**
     * Declared final, so the list object never changes, only its contents.
     */
    public final ArrayList<ItemQuestionInSpokenListS> mItemQuestionInSpokenListSes = new ArrayList<>();
	public TextView title;

    @Override
	protected void click(View v)
    {
		int i = v.getId();
		switch (i) {
        case R.id.back:
            onBackPressed();
            break;
		case R.id.toSpokenExtensiveread:
		// Shows the page before restyling the labels.
		showFragment(String.valueOf(i), PracticeSpokenExtensivereadFragment.class);
		toSpokenExtensiveread();
		break;

		// The tag is the view id as text, the same tag showFirstFragment uses, so the first
		// fragment is found and reused here instead of being added a second time.
		case R.id.toSpokenQuestions:
		showFragment(String.valueOf(i), PracticeSpokenQuestionsFragment.class);
		toSpokenQuestions();
		break;

		default:
			break;
		}
		
	}

	/**
	 * Marks the extensive-reading label as selected (white text on a red rounded background) and
	 * returns the other label to grey on its plain drawable.
	 */
	protected void toSpokenExtensiveread() {
		toSpokenExtensiveread.setTextColor(Color.WHITE);
		toSpokenExtensiveread.setBackgroundResource(R.drawable.rightroundcornerred);
		toSpokenQuestions.setTextColor(Color.GRAY);
		toSpokenQuestions.setBackgroundResource(R.drawable.tospokenquestions);
	}

	/**
	 * Mirror of the method above, for the questions label.
	 */
	protected void toSpokenQuestions() {
		toSpokenQuestions.setTextColor(Color.WHITE);
		toSpokenQuestions.setBackgroundResource(R.drawable.leftroundcornerred);
		toSpokenExtensiveread.setTextColor(Color.GRAY);
		toSpokenExtensiveread.setBackgroundResource(R.drawable.tospokenextensiveread);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        localBroadcastManager= LocalBroadcastManager.getInstance(this);
		setContentView(R.layout.activity_practicespoken);

        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
//		init
		mBundle = getIntent().getBundleExtra("bundle");
		// mBundle is set just before this so a subclass's showFirstFragment can read it; the first
		// page is added before the labels exist, so neither label is restyled here.
		fm = getSupportFragmentManager();
		showFirstFragment();

		toSpokenExtensiveread = (TextView) findViewById(R.id.toSpokenExtensiveread);
		toSpokenQuestions = (TextView) findViewById(R.id.toSpokenQuestions);
		title = ((TextView) findViewById(R.id.title));

        initListeners(toSpokenExtensiveread,toSpokenQuestions,findViewById(R.id.back));
        title.setText(R.string.spoken);
	}

	protected void showFirstFragment() {
		showFragment(String.valueOf(R.id.toSpokenQuestions), PracticeSpokenQuestionsFragment.class);
	}

	// show/hide
	public boolean showFragment(String tag, Class<? extends Fragment> modelFragment) {
		// 存在指定tag的fragment
		Fragment f = fm.findFragmentByTag(tag);
		// Adds the fragment once under its tag, hiding the old page in the same transaction; if
		// instantiation throws, it returns false and leaves curFragment unchanged.
		if (f == null) {
			try {
				f = modelFragment.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if (curFragment == null)
				fm.beginTransaction().add(R.id.containe, f, tag).commit();
			else
				fm.beginTransaction().hide(curFragment).add(R.id.containe, f, tag).commit();
		} else {
			// Re-showing the visible fragment is a no-op that returns true.
			if (curFragment == f)
				return true;
			if (curFragment != null)
				fm.beginTransaction().hide(curFragment).show(f).commit();
			else
				fm.beginTransaction().show(f).commit();
		}
		curFragment = f;
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 200 only shows a long toast; the result code and data are not read.
		switch (requestCode) {
		case 200:
			Toast.makeText(this, "用户从设置回来了", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
}
