/*
 * Base for question list screens backed by one shared list of ItemQuestionInListneningListL.
 * onCreate calls getQuestions, shows a progress dialog, builds the adapter over that list and
 * attaches it, then handles item taps and load-more. A tap stores the item's ID in mBundle and
 * calls setItemClick. Each load-more raises top by 10 and calls getQuestions again, and
 * pull-to-refresh is turned off.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.adapter.ListeningQuestionsLAdapter;
import com.syvotix.ieltsatoefl.model.ItemQuestionInListneningListL;
import com.ajguan.library.EasyRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuestionList_A extends BaseWithTitle_A {
	protected   ProgressDialog	dialog;
	protected BaseQuickAdapter mHomeAdapter;
	protected RecyclerView mRecyclerView;
	/**
	 * The same list instance is handed to the adapter in getAdapter, so subclasses fill this list
	 * rather than replace it; final keeps that link.
	 */
	protected final List<ItemQuestionInListneningListL> mItemQuestionInListneningLsitLs = new ArrayList<>( );
	protected String id;
	protected int	top =10;
	private EasyRefreshLayout easyRefreshLayout;

	@Override
	protected int getLayout( ) {
		return  R.layout.recyclerviewmatchparentwithempty;
	}

	@Override
	protected void settitlebar( ) {
		title.setText( R.string.questions );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Called while dialog, mRecyclerView and mHomeAdapter are still unassigned; they are set
		// up below.
		getQuestions();
		dialog = ProgressDialog.show( this, "", "努力加载中......" );
		dialog.setOnKeyListener( new DialogInterface.OnKeyListener( ) {
			@Override
			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
				dialog.dismiss();
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		} );
		mRecyclerView = ( RecyclerView ) findViewById( R.id.recyclerView );
		LinearLayoutManager mLayoutManager = new LinearLayoutManager( this );
		mRecyclerView.setLayoutManager( mLayoutManager );
		getAdapter();
		// mHomeAdapter must be non-null after getAdapter, because the listener and animation calls
		// below use it without a check.
		mRecyclerView.setAdapter( mHomeAdapter );
		mHomeAdapter.setOnItemClickListener( new BaseQuickAdapter.OnItemClickListener( ) {
			@Override
			public void onItemClick( BaseQuickAdapter adapter, View view, int position ) {
				// position indexes the shared list, so the adapter's rows must match it one to
				// one; an empty or null ID skips both the store and setItemClick, leaving any
				// earlier value under that key in mBundle.
				id = mItemQuestionInListneningLsitLs.get( position ).ID;
				if (!TextUtils.isEmpty( id ))
				{
					mBundle.putString( "写作大题", id );
				setItemClick();
				}
			}
		} );

		mHomeAdapter.openLoadAnimation( BaseQuickAdapter.ALPHAIN );

		easyRefreshLayout =  ( EasyRefreshLayout ) findViewById( R.id.easylayout );
		easyRefreshLayout.setEnablePullToRefresh( false );
		easyRefreshLayout
			.addEasyEvent( new EasyRefreshLayout.EasyEvent( ) {
				@Override
				public void onLoadMore( ) {
					easyRefreshLayout.postDelayed( new Runnable( ) {
						@Override
						public void run( ) {
							easyRefreshLayout.closeLoadView( );
							// top goes 10, 20, 30 over successive load-mores before getQuestions
							// runs again.
							top=top+10;
							getQuestions();
						}
					}, 500 );
				}

				@Override
				public void onRefreshing( ) {
				}
			} );
	}

	protected void getAdapter( ) {
		mHomeAdapter = new ListeningQuestionsLAdapter( R.layout.item_text, mItemQuestionInListneningLsitLs );
	}

	/**
	 * Package-private and abstract, so only subclasses in this package can implement it; it runs
	 * after mBundle holds the tapped item's ID.
	 */
	abstract void setItemClick( );

	protected abstract void getQuestions( );
}
