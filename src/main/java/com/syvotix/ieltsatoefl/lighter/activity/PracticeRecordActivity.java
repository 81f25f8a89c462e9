/*
 * Hosts four record tabs (listening, reading, speaking, writing) on one screen, each backed by a
 * fragment class held in a fixed-order array. A tap on a tab label goes from click into
 * changeCompoundDrawablesWithIntrinsicBoundsAndTab. That method resets every label and indicator,
 * highlights the tapped one, and asks showFragment for the fragment at the matching index.
 * showFragment adds a fragment only on its first visit, using the index as its tag, and after that
 * only hides and shows, so each tab keeps its state while the activity lives. curFragment records
 * which page is visible.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.fragment.RecordListenFragment;
import com.syvotix.ieltsatoefl.lighter.fragment.RecordReadFragment;
import com.syvotix.ieltsatoefl.lighter.fragment.RecordSpokenFragment;
import com.syvotix.ieltsatoefl.lighter.fragment.RecordWritingFragment;

public class PracticeRecordActivity extends Base_A {

    /**
     * Index order matters: the tab switch passes 0 for listen, 1 for read, 2 for spoken and 3 for
     * writing, and that same number as a string is the fragment tag, so reordering this array
     * changes which fragment each tab shows.
     */
    final Class[] practiceRecordFragments = { RecordListenFragment.class,
            RecordReadFragment.class, RecordSpokenFragment.class,
            RecordWritingFragment.class };

    FragmentManager fm;
    /**
     * The fragment currently shown; null until the first successful showFragment call, and used to
     * hide the previous page when switching.
     */
    Fragment curFragment;

    TextView listen;
    TextView read;
    TextView spoken;
    TextView writing;

    /**
     * One indicator view per tab; only the selected tab's indicator gets the rounded-rect
     * background.
     */
    TextView listenb;
    TextView readb;
    TextView spokenb;
    TextView writingb;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practicerecord);

        // On API 21 and above the layout draws under a transparent status bar; on 19 and 20 the
        // translucent-status flag gives a similar effect; below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fm = getSupportFragmentManager();

        writing = (TextView) findViewById(R.id.writing);
        spoken = (TextView) findViewById(R.id.spoken);
        listen = (TextView) findViewById(R.id.listen);
        read = (TextView) findViewById(R.id.read);
        writingb = (TextView) findViewById(R.id.writingb);
        spokenb = (TextView) findViewById(R.id.spokenb);
        listenb = (TextView) findViewById(R.id.listenb);
        readb = (TextView) findViewById(R.id.readb);
        // Selects the listening tab at start, which also adds its fragment; this must come after
        // the findViewById calls because the helper touches all eight views.
        changeCompoundDrawablesWithIntrinsicBoundsAndTab(listen);
        ((TextView) findViewById(R.id.title)).setText(R.string.practicerecord);
        // Passes the four labels and the back view to initListeners; the indicator views are not
        // among them.
        initListeners(writing, read, listen, spoken, findViewById(R.id.back));
    }

    @Override
    protected void click(View v){
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.writing:
            case R.id.spoken:
            case R.id.listen:
            case R.id.read:
            	// All four tab ids share one path; the helper reads the id again to pick the
            	// fragment and indicator.
            	changeCompoundDrawablesWithIntrinsicBoundsAndTab(v);
                break;
        }
    }

    /**
     * Clears every indicator and greys every label before marking the chosen one, so afterwards
     * only one tab looks selected; the view is cast to TextView for the red text, so it must be
     * one.
     */
    private void changeCompoundDrawablesWithIntrinsicBoundsAndTab(View view) {
        readb.setBackgroundResource(0);
        listenb.setBackgroundResource(0);
        writingb.setBackgroundResource(0);
        spokenb.setBackgroundResource(0);

        listen.setTextColor(Color.GRAY);
        read.setTextColor(Color.GRAY);
        spoken.setTextColor(Color.GRAY);
        writing.setTextColor(Color.GRAY);

        ((TextView)view).setTextColor(Color.RED);

        // Each case shows its fragment first, then sets its indicator; an id outside these four
        // leaves every indicator cleared but the text still red.
        switch (view.getId()){
            case R.id.writing:
                showFragment(String.valueOf(3),practiceRecordFragments[3]);
                writingb.setBackgroundResource(R.drawable.roundcormerrect2);
                break;
            case R.id.spoken:
                showFragment(String.valueOf(2),practiceRecordFragments[2]);
                spokenb.setBackgroundResource(R.drawable.roundcormerrect2);
                break;
            case R.id.listen:
                showFragment(String.valueOf(0),practiceRecordFragments[0]);
                listenb.setBackgroundResource(R.drawable.roundcormerrect2);
                break;
            case R.id.read:
                showFragment(String.valueOf(1),practiceRecordFragments[1]);
                readb.setBackgroundResource(R.drawable.roundcormerrect2);
                break;
        }
    }

    //    show/hide
    private boolean showFragment(String tag, Class<? extends Fragment> modelFragment) {
        // 存在指定tag的fragment
        Fragment f = fm.findFragmentByTag(tag);
        // First visit: the fragment is created by reflection, which needs a public no-argument
        // constructor; if that throws, nothing is committed, curFragment is unchanged and false is
        // returned.
        if (f == null) {
            try {
                f = modelFragment.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // With nothing shown yet a plain add is enough; otherwise the old page is hidden in
            // the same transaction so the two never appear together.
            if (curFragment == null) {
                fm.beginTransaction().add(R.id.container, f, tag).commit();
            } else {
                fm.beginTransaction().hide(curFragment).add(R.id.container, f, tag).commit();
            }
        } else {
            // Tapping the tab that is already visible changes nothing and still returns true.
            if (curFragment == f) {
                return true;
            }
            if (curFragment != null) {
                fm.beginTransaction().hide(curFragment).show(f).commit();
            } else {
                fm.beginTransaction().show(f).commit();
            }
        }
        curFragment = f;
        return true;
    }
}
