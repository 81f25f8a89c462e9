/*
 * Base for list screens that finds the RecyclerView and refresh layout inside the content
 * BaseWithTitle_A inflated and shows a progress dialog. It then calls the subclass hooks getDatas
 * and getAdapter in that order and attaches the adapter if one was set. Load-more gestures raise
 * top and call getDatas again; pull-to-refresh only ends the refresh animation. The title bar's
 * other button acts as back.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.syvotix.ieltsatoefl.R;
import com.ajguan.library.EasyRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class BaseList_A extends BaseWithTitle_A {
	protected BaseQuickAdapter	mHomeAdapter;
	protected ProgressDialog	dialog;
	protected EasyRefreshLayout easyRefreshLayout;
	protected RecyclerView		mRecyclerView;
	protected LinearLayout		recyclerViewContainer;
	/**
	 * Grows by 10 on each load-more, so it reads 10 at first, then 20, 30 and so on; nothing here
	 * resets it.
	 */
	protected int	top =10;

	@Override
	protected void otherClick( ) {
		onBackPressed();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		mRecyclerView = ( RecyclerView ) findViewById( R.id.recyclerView );
		LinearLayoutManager mLayoutManager = new LinearLayoutManager( this );
		recyclerViewContainer= f( R.id.recyclerViewContainer );
		easyRefreshLayout =  ( EasyRefreshLayout ) findViewById( R.id.easylayout );
		easyRefreshLayout
			.addEasyEvent( new EasyRefreshLayout.EasyEvent( ) {
				@Override
				public void onLoadMore( ) {
					// After 500 ms the loading footer is closed and top is raised before getDatas
					// is called, so the next fetch sees the larger value.
					easyRefreshLayout.postDelayed( new Runnable( ) {
						@Override
						public void run( ) {
							easyRefreshLayout.closeLoadView( );
							top=top+10;
							getDatas();
						}
					}, 500 );
				}

				@Override
				public void onRefreshing( ) {
					easyRefreshLayout.refreshComplete( );
				}
			} );
		mRecyclerView.setLayoutManager( mLayoutManager );
		dialog = ProgressDialog.show( this, "", "努力加载中......" );
		dialog.setOnKeyListener( new DialogInterface.OnKeyListener( ) {
			@Override
			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
				// Any key dismisses the dialog, but only the back key is reported as consumed.
				dialog.dismiss();
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		} );
		// getDatas runs before getAdapter, so mHomeAdapter may still be null here; it is attached
		// only when getAdapter assigned it.
		getDatas();
		getAdapter();
		if ( null != mHomeAdapter )
			mRecyclerView.setAdapter( mHomeAdapter );
	}

	protected abstract void getDatas( );

	protected abstract void getAdapter( );

	@Override
	protected int getLayout( ) {
		return R.layout.recyclerviewmatchparentwithempty;
	}
}
