/*
 * Builds the shared frame for titled screens: the base layout with a title TextView, a back button
 * and an other CheckBox, a see-through status bar, and the subclass content inflated into the
 * container. Subclasses supply settitlebar and getLayout. A click on back calls onBackPressed, and
 * a click on other calls the otherClick hook.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;

/*
 只有标题、点击返回上一页的Activity
  */
public abstract class BaseWithTitle_A extends Base_A {
	public   TextView title;
	protected CheckBox other;
	protected FrameLayout mFrameLayout;
	@Override
	protected void click( View v ) {
		switch ( v.getId() )
		{
			case R.id.back:
				onBackPressed();
				break;
			case R.id.other:
				otherClick();
				break;
		}
	}

	/**
	 * Empty by default; subclasses override it to react to the other button.
	 */
	protected void otherClick( ) {

	}

	protected abstract void settitlebar( );

	protected abstract int getLayout( );

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.activity_basewithtitle );
		//全透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View. SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		title =(TextView)findViewById( R.id.title );
		other=(CheckBox)findViewById( R.id.other );
		// Runs before the subclass content is inflated and before the subclass's own onCreate
		// body, so it can only rely on title, other and mBundle.
		settitlebar();
		mFrameLayout =f(R.id.container);
		// A layout id of 0 skips inflation and leaves the container empty for code that adds views
		// itself.
		if (0!=getLayout())
		mFrameLayout.addView( LayoutInflater.from(this).inflate(getLayout(),null,false) );
		initListeners( findViewById( R.id.back ),other);
	}


}
