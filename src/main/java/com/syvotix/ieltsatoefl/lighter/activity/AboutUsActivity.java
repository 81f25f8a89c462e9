/*
 * Shows the installed app version and wires four buttons: one opens FeedbackActivity, two copy a
 * fixed string to the clipboard with a toast, and one opens a web page in an external viewer
 * through ACTION_VIEW. BaseWithTitle_A inflates the layout from getLayout, so the views found in
 * onCreate exist only after super.onCreate has run.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;

public class AboutUsActivity extends BaseWithTitle_A {

	TextView	version;

	@Override
	protected int getLayout() {
		return R.layout.activity_aboutus;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		version = f( R.id.version );
		version.setText( getVersion() );

		initListeners( f( R.id.feedback ), f( R.id.toQQ ), f( R.id.toWeibo ), f( R.id.toWx ) );

	}

	@Override
	protected void click( View v ) {
		// Runs the base handling first so the back and other buttons from BaseWithTitle_A keep
		// working; ids not listed here fall through the switch untouched.
		super.click( v );
		switch ( v.getId() )
		{
			case R.id.feedback:
				toA( FeedbackActivity.class );
				break;
			case R.id.toQQ:
				showToast( "已复制到剪切板" );
				copy( "123456789" );
				break;
			case R.id.toWeibo:
				Intent i = new Intent( Intent.ACTION_VIEW );
				i.setData( Uri.parse( "http://weibo.com/exampleaccount" ) );
				startActivity( i );
				break;
			case R.id.toWx:
				showToast( "已复制到剪切板" );
				copy( "example_wechat" );
				break;
		}
	}

	@Override
	protected void settitlebar() {
		title.setText( R.string.aboutus );
	}

	/**
	 * Replaces the system clipboard's primary clip with content as plain text under the label
	 * text.
	 */
	public void copy( String content ) {
		ClipboardManager cmb = ( ClipboardManager ) getSystemService( Context.CLIPBOARD_SERVICE );
		cmb.setPrimaryClip( ClipData.newPlainText( "text", content ) );
	}

	/**
	 * Reads this package's versionName from PackageManager and adds the label in front; if the
	 * lookup throws, the stack trace is printed and a fixed fallback version text is returned
	 * instead, so the caller always gets a string.
	 */
	public String getVersion( ) {
		try
		{
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo( getPackageName(), 0 );
			String version = info.versionName;
			return "版本：" + version;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return "版本：3.0";
		}
	}
}
