/*
 * Root activity for these screens that turns the intent's bundle extra into mBundle, starts the
 * push agent and analytics, and reports page start and end under the class name on resume and
 * pause. Clicks from views passed to initListeners go to the abstract click method. Helpers cover
 * typed view lookup, toasts and starting other activities with or without mBundle.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.syvotix.ieltsatoefl.MyApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class Base_A extends AppCompatActivity implements View.OnClickListener{
    public Bundle mBundle;
    protected String mPageName;
    protected PushAgent   mPushAgent;

    /**
     * Unchecked cast to whatever type the caller assigns; a wrong type fails with
     * ClassCastException at the call site, and an id not found yields null.
     */
    protected < T extends View > T f( int id ){
        return ( T ) findViewById(id );
    }

    @Override
    protected void onPause( ) {
        super.onPause();
        MobclickAgent.onPageEnd( mPageName );
        MobclickAgent.onPause( this );
    }

    @Override
    protected void onStart( ) {
        super.onStart();
    }

    @Override
    protected void onResume( ) {
        super.onResume();
        MobclickAgent.onPageStart( mPageName );
        MobclickAgent.onResume( this );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // mBundle is never null after this, so subclasses can read and write it from their own
        // onCreate on.
        mBundle = getIntent().getBundleExtra( "bundle" );
        if (mBundle == null) {
            mBundle = new Bundle(  );
        }
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        // The runtime class name, so each subclass reports under its own name in onResume and
        // onPause.
        mPageName = getClass().getName();
        MobclickAgent.setDebugMode(MyApp.Debug);
        MobclickAgent.openActivityDurationTrack( false );
        MobclickAgent.setScenarioType( this, MobclickAgent.EScenarioType.E_UM_NORMAL );
    }

    /**
     * Sets this activity as the click listener of each view; every view passed in must be
     * non-null.
     */
    public void initListeners( View... views ) {
        for ( View view : views )
            view.setOnClickListener( this );
    }

    @Override
    public void onTrimMemory( int level ) {
        super.onTrimMemory( level );
    }

    protected void showLongToast( String text ) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    protected void showLongToast( int text ) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    protected void showToast(int resid) {
        Toast.makeText(getApplicationContext(), resid, Toast.LENGTH_SHORT).show();
    }

    protected void showToast( String text ) {
        Toast.makeText( getApplicationContext(), text, Toast.LENGTH_SHORT ).show();
    }

    public void toA( Class< ? extends Activity > clazz ){
        startActivity( new Intent( this, clazz ) );
    }

    /**
     * Passes mBundle under the bundle key, which the target's Base_A.onCreate reads back as its
     * own mBundle.
     */
    public void toAWithBundle( Class< ? extends Activity > clazz ){
        Intent intent = new Intent( this, clazz );
        intent.putExtra( "bundle", mBundle );
        startActivity( intent );
    }

    @Override
    public void onPostCreate( Bundle savedInstanceState ) { super.onPostCreate( savedInstanceState ); }

    /**
     * Sends every registered click to click, the one place subclasses handle them.
     */
    @Override
    public void onClick( View view ) { click( view ); }

    protected abstract void click( View v );

}
