/*
 * Shows an intro carousel of five page layouts and then moves on to ToLoginOrRegirstActivity.
 * setPagerAnd inflates every page up front into viewContainter. It gives only the last page a
 * click handler, which starts the login-or-register screen and finishes this one. It then serves
 * those stored views through a PagerAdapter.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.syvotix.ieltsatoefl.R;

import java.util.ArrayList;

public class WelcomeActivity extends AppCompatActivity {
	ViewPager mViewPager;

	/**
	 * Holds one inflated view per entry of itemlayout, in the same order.
	 */
	ArrayList<View> viewContainter = new ArrayList<>();
	final int[] itemlayout = {R.layout.tab1, R.layout.tab2, R.layout.tab3, R.layout.tab4, R.layout.tab5};
  	int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The full-screen flag is set before setContentView so the carousel also covers the status
		// bar area.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_welcome);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		size = itemlayout.length;
		getWelcomeImgsUris();

	}

	private void getWelcomeImgsUris() {

		setPagerAnd();
	}

	/*ViewPager操作*/
	private void setPagerAnd() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View item;
		// With one page or none there is no carousel; instead, a tap on the view with id R.id.id
		// leads on to the next screen.
		if (size <= 1) {

			findViewById(R.id.id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(WelcomeActivity.this, ToLoginOrRegirstActivity.class));
					finish();
				}
			});

			return;
		}

		for (int itemlayoutres = 0; itemlayoutres < size; itemlayoutres++) {

			// Inflated with no parent, because the adapter attaches each view itself in
			// instantiateItem.
			item = inflater.inflate(itemlayout[itemlayoutres], null);
			if (itemlayoutres == size - 1)
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(WelcomeActivity.this, ToLoginOrRegirstActivity.class));
						finish();
					}
				});
			viewContainter.add(item);
		}
		// Pages are never recreated. instantiateItem adds the stored view for a position and
		// returns that same view, and destroyItem detaches it. Because of this, isViewFromObject
		// can compare by identity.
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return viewContainter.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(viewContainter.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewContainter.get(position));
				return viewContainter.get(position);
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (position == size) {
					startActivity(new Intent(WelcomeActivity.this, ToLoginOrRegirstActivity.class));
					finish();
				}
			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}
}
