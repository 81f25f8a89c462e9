/*
 * Base for practice-record lists, shown in a RecyclerView and paged by a growing Top count.
 * afterCreate binds the adapter to the shared records list, shows a blocking progress dialog and
 * calls setRecords. setRecords first calls the subclass's setURL to fill url, then posts url plus
 * Top and replaces the list contents on success. A click stores the record's IDs in the host
 * activity's mBundle and then calls recordItemToSomePracticeA. Load-more raises top by 10 and
 * fetches the whole list again. The host must be a PracticeRecordActivity.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeRecordActivity;
import com.syvotix.ieltsatoefl.lighter.adapter.PracticeRecordAdapter;
import com.syvotix.ieltsatoefl.model.ItemPracticeRecord;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.ajguan.library.EasyRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

public abstract class RecordBaseFragment extends Base_F{
    /**
     * Grows by 10 on each load-more (10, 20, 30), and each fetch asks for the whole list from the
     * start.
     */
    protected int top=10;//获取多少条数据
    protected RecyclerView mRecyclerView;//列表控件
    LinearLayoutManager mLayoutManager;//布局管理
    protected String url;
    /**
     * ID of the last clicked record, set before recordItemToSomePracticeA so subclasses can read
     * it.
     */
    protected String id;
    //适配器
    protected BaseQuickAdapter mBaseQuickAdapter;
    //数据源
    protected ArrayList<ItemPracticeRecord> records = new ArrayList<>();
    protected PracticeRecordActivity mPracticeRecordActivity;
    protected ProgressDialog dialog;
    protected EasyRefreshLayout easyRefreshLayout;
    @Override
	protected int getLayoutId() {
		return R.layout.recyclerviewmatchparentwithempty;
	}

	@Override
	protected void afterCreate(View view, Bundle savedInstanceState) {
		//获取recyclerView
		mRecyclerView= (RecyclerView) rootView.findViewById(R.id.recyclerView);
		//设置LayoutManager
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		//绑定自定义Item
		mBaseQuickAdapter = new PracticeRecordAdapter(R.layout.item_record, records);
		mRecyclerView.setAdapter(mBaseQuickAdapter);
		// Any key dismisses the dialog, but true is returned only for Back, so only Back is
		// consumed.
		dialog=ProgressDialog.show(mActivity, "", "努力加载中......");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				dialog.dismiss();
				return keyCode== KeyEvent.KEYCODE_BACK;
			}
		});
		setRecords();
		mPracticeRecordActivity = (PracticeRecordActivity) mActivity;
		mBaseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick (BaseQuickAdapter adapter, View view, int position) {
				// With no WID the record ID alone goes under the writing key; otherwise the WID
				// goes there and the record ID goes under "LID".
				String wid = records.get(position).WID;
				id = records.get(position).ID;
				if (TextUtils.isEmpty(wid)) {
					mPracticeRecordActivity.mBundle.putString("写作大题",id);
				}else {
					mPracticeRecordActivity.mBundle.putString("写作大题",wid);
					mPracticeRecordActivity.mBundle.putString("LID",id);
				}
				recordItemToSomePracticeA();
			}
		});
		easyRefreshLayout=f(R.id.easylayout);
		// A hook that subclasses may override; here it does nothing.
		disableLoadMore();
		easyRefreshLayout.setEnablePullToRefresh(false);
		easyRefreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                // After 500 ms the load view closes, top grows by 10 and the full list is fetched
                // again.
                easyRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        easyRefreshLayout.closeLoadView();
                        top+=10;
                        setRecords();
                    }
                }, 500);
            }

            @Override
            public void onRefreshing() {
            }
        });
	}

	/**
	 * Empty by default; subclasses can override it to turn off load-more.
	 */
	protected void disableLoadMore () {

	}

	protected abstract void recordItemToSomePracticeA();

	/**
	 * Depends on setURL having assigned url, because the request is posted to url plus "&Top=" and
	 * the current top.
	 */
	protected void setRecords () {
		setURL();
			Requestt.post(url+"&Top="+top,new MyStringCallback<ItemPracticeRecord>(){
				@Override
				protected void onSuccesss (ArrayList<ItemPracticeRecord> datas) {
					dismissProgress();
					// Replaces rather than appends, because each response already holds the first
					// top records.
					records.clear();
					records.addAll(datas);
					mRecyclerView.setVisibility(View.VISIBLE);
					mBaseQuickAdapter.notifyDataSetChanged();
				}

				@Override
				protected void onMinusThree() {
					showToast(R.string.errserver);
					dismissProgress();
				}

				@Override
				protected void dismissProgress() {
					if (dialog!=null&&dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				protected void onMinusNine() {
					onNullData();
				}

				@Override
				protected void onErr() {
					dismissProgress();
					showToast(R.string.makeorderfailed);
					mRecyclerView.setVisibility(View.GONE);
				}

				@Override
				protected void onNullData() {
					dismissProgress();
					mRecyclerView.setVisibility(View.GONE);
				}

				@Override
				public Class getType() {
					return ItemPracticeRecord.class;
				}
			});
	}

	/**
	 * Subclasses must assign url here; the base leaves it unchanged, so by itself the request
	 * would start with "null".
	 */
	protected void setURL () {

	}
}
