/*
 * Onboarding pager that shows five full-screen images and leads to ToLoginOrRegirstActivity from
 * the last page. onCreate binds the pager. initViews creates the shared view list and adapter, and
 * initData fills the list with one ImageView per entry in pics before the adapter is attached. The
 * last page can be left by tapping it (onClick), by calling next(), or by a leftward swipe caught
 * in onTouch; only the swipe also finishes this activity.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.adapter.GuideAdapter;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener, View
        .OnTouchListener, ViewPager
        .OnPageChangeListener {

    /**
     * This list is shared with GuideAdapter. It is created empty in initViews and filled in
     * initData before setAdapter.
     */
    private ArrayList<View> views;
    ViewPager mViewPager;
    GuideAdapter mAdapter;
    CircleIndicator mCircleIndicator;

    /**
     * One page per image. pics.length - 1 is the last page index, which onClick, next and onTouch
     * check.
     */
    private static final int[] pics = {R.mipmap.guidepage1,
            R.mipmap.guidepage2, R.mipmap.guidepage3, R.mipmap.guidepage4, R.mipmap.guidepage5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mCircleIndicator = (CircleIndicator) findViewById(R.id.circleIndicator);
        initViews();
        initData();
    }

    public void initViews() {
        views = new ArrayList<View>();
        mAdapter = new GuideAdapter(views);
    }

    public void initData() {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewPager
                .LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(pics[i]);
            iv.setOnClickListener(this);
            views.add(iv);
        }
        // The adapter is attached after all the image views are added, so the pager sees every
        // page when it first lays out.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnTouchListener(this);
        initPoint();
    }

    /**
     * x1 and y1 hold where a swipe on the last page started; 0,0 means no start point has been
     * recorded yet.
     */
    float x1 = 0, x2 = 0;
    float y1 = 0, y2 = 0;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Taps on any page but the last do nothing.
        if (mViewPager.getCurrentItem() == pics.length - 1) {
            Intent intent = new Intent(this, ToLoginOrRegirstActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 跳转到下一页，最后一页时进入登录注册页
     */
    public void next(){
        if (mViewPager.getCurrentItem() < pics.length - 1)
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        else {
            Intent intent = new Intent(this, ToLoginOrRegirstActivity.class);
            startActivity(intent);
        }
    }
    private void initPoint() {
        // The indicator is bound to the pager and forwards page changes to this activity, whose
        // page callbacks do nothing.
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (mViewPager.getCurrentItem() == pics.length - 1) {

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The first MOVE event serves as the swipe start point, because 0,0 marks it as
                // unset.
                if (x1 == 0 && y1 == 0) {
                    x1 = event.getX();
                    y1 = event.getY();
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                // A leftward swipe of more than 20 px leaves the guide. For example, x1 300 and x2
                // 250 gives 50, which opens the login screen and finishes.
                if (x1 - x2 > 20) {
                    Intent intent = new Intent(this, ToLoginOrRegirstActivity.class);
                    startActivity(intent);
                    finish();
                }
                // The start point is reset after every lift, so the next swipe records a new one.
                x1 = 0;
                y1 = 0;

            }
        }
        // Returning false lets the ViewPager still handle the touch and page normally.
        return false;
    }

}
