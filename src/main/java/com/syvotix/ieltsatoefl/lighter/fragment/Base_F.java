/*
 * Base for the app's fragments. onCreateView inflates getLayoutId into rootView and then calls
 * afterCreate, so f and initListener are usable from afterCreate on. Views passed to initListener
 * send their clicks to onClick and from there to the subclass's clickk. The navigation helpers
 * start activities with an optional Bundle under the "bundle" extra.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base of the app's fragments: Base_A's helpers for a support Fragment. mActivity is set in
 * onAttach, before getLayoutId runs, so subclasses may read it there.
 */
public abstract class Base_F extends Fragment implements View.OnClickListener {
    protected View rootView;
    protected Activity mActivity;

    protected abstract int getLayoutId();

    protected abstract void afterCreate(View view, Bundle savedInstanceState);

    protected abstract void clickk(View v);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        afterCreate(rootView, savedInstanceState);
        return rootView;
    }

    protected < T extends View > T f( int id ){
        // Valid only after onCreateView has set rootView. The cast is unchecked, so the caller's
        // type must match the view.
        return ( T ) rootView.findViewById( id );
    }

    protected void initListener( View... views ) {
        for ( View view : views )
            view.setOnClickListener( this );
    }

    protected void showToast(int resid) {
        // Needs mActivity from onAttach, and toasts through the application context rather than
        // the activity.
        Toast.makeText(mActivity.getApplicationContext(), resid, Toast.LENGTH_SHORT).show();
    }

    protected void showToast( String text ) {
        Toast.makeText( mActivity.getApplicationContext(), text, Toast.LENGTH_SHORT ).show();
    }

    public static void showToast1( Context context, String text ) {
        Toast.makeText( context, text, Toast.LENGTH_SHORT ).show();
    }

    protected void toAty( Class< ? extends Activity > clazz ){
        startActivity( new Intent( mActivity, clazz ) );
    }

    protected void toAWithBundle( Class< ? extends Activity > clazz, Bundle bundle ){
        Intent intent = new Intent( mActivity, clazz );
        // Receiving activities read the bundle from the "bundle" extra, not from the intent's
        // top-level extras.
        intent.putExtra( "bundle", bundle );
        startActivity( intent );
    }

    /**
     * Started by the host activity with request code 1000, so the result reaches the host's
     * onActivityResult under that code.
     */
    protected void toAforresultWithBundle( Class< ? extends Activity > clazz, Bundle bundle ){
        Intent intent = new Intent( mActivity, clazz );
        intent.putExtra( "bundle", bundle );
        mActivity.startActivityForResult( intent, 1000 );
    }

    @Override
    public void onClick( View view ) { clickk( view ); }
}
