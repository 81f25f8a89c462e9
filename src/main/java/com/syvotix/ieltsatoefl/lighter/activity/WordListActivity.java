/*
 * Lists the user's saved words in two tabs. wordsTime is filled by a request with
 * OrderBy=0&IsDesc=1, and wordsAz by one with OrderBy=1&IsDesc=0, which also gets a letter
 * sidebar. Words can be deleted by long press, and more are loaded by pulling up. setWords fetches
 * the first list and, only when it changed size, chains getWordsAz. Both ask for the first top1
 * words, so paging raises top1 and refetches rather than appending. The progress dialog shown in
 * onCreate stays up across that chain, and deleting a word clears both lists and runs the chain
 * again.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.ItemWordFromNet;
import com.syvotix.ieltsatoefl.model.WordssAdapter;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.ajguan.library.EasyRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.gjiazhe.wavesidebar.WaveSideBar;

import java.util.ArrayList;
import java.util.List;

public class WordListActivity extends Base_A {

	CheckBox edit;
	WaveSideBar sideBar;
	ViewGroup sortbyaz, sortbytime, wordsAZ;

	RecyclerView mRecyclerView, mRecyclerViewTime;
	LinearLayoutManager mLayoutManager, mLayoutManagerTime;
	BaseQuickAdapter mWordsAdapter, mWordsAdapterTime;

	/**
	 * Both lists are cleared and refilled in place, then notifyDataSetChanged is called on the
	 * adapter built over them.
	 */
	ArrayList<ItemWordFromNet> wordsAz = new ArrayList<>();
	ArrayList<ItemWordFromNet> wordsTime = new ArrayList<>();
	View emptyview;
	private EasyRefreshLayout easyRefreshLayout;
	private EasyRefreshLayout easyRefreshLayout1;
	/**
	 * Set once the server has no more words to give, after which loadMore only shows a toast.
	 * Nothing in this class resets it.
	 */
	private boolean nomore = false;
	private TextView sortbyazb;
	private TextView sortbytimb;
	/**
	 * Number of words requested per fetch. It starts at 10 and grows by 10 with each load-more.
	 */
	int top1 = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wordlist);
		emptyview = findViewById(R.id.emptyview);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		sortbytime = (ViewGroup) findViewById(R.id.sortbytim);
		sortbyaz = (ViewGroup) findViewById(R.id.sortbya);
		sortbytimb = (TextView) findViewById(R.id.sortbytimb);
		sortbyazb = (TextView) findViewById(R.id.sortbyazb);
		// The time tab starts highlighted, using the same drawable that sortWords puts on the
		// chosen tab.
		sortbytimb.setBackgroundResource(R.drawable.roundcormerrect2);
		edit = (CheckBox) findViewById(R.id.other);
		((TextView) findViewById(R.id.title)).setText(R.string.allwords);
		initListeners(sortbytime, sortbyaz, findViewById(R.id.back), edit);
               /*初始化RecyclerView*/
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mRecyclerViewTime = (RecyclerView) findViewById(R.id.wordsTime);
		mLayoutManager = new LinearLayoutManager(this);
		mLayoutManagerTime = new LinearLayoutManager(this);
		easyRefreshLayout = (EasyRefreshLayout) findViewById(R.id.easylayout);
		easyRefreshLayout1 = (EasyRefreshLayout) findViewById(R.id.easylayout1);
               /*设置布局管理器*/
		mRecyclerView.setLayoutManager(mLayoutManager);
		wordsAZ = (ViewGroup) findViewById(R.id.wordsAz);
		mRecyclerViewTime.setLayoutManager(mLayoutManagerTime);


		mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
			@Override
			public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
			}
		});
		// One builder is shared by both long-press handlers. deletWord sets its message and both
		// buttons again on each use.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//长按删除单词
		mRecyclerView.addOnItemTouchListener(new OnItemLongClickListener() {
			@Override
			public void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position) {
				deletWord(wordsAz, position, builder);
			}
		});
		mRecyclerViewTime.addOnItemTouchListener(new OnItemClickListener() {
			@Override
			public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
			}
		});
		mRecyclerViewTime.addOnItemTouchListener(new OnItemLongClickListener() {
			@Override
			public void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position) {
				deletWord(wordsTime, position, builder);
			}
		});

		mWordsAdapter = new WordssAdapter(R.layout.item_wordlist, wordsAz);
		mWordsAdapterTime = new WordssAdapter(R.layout.item_wordlist, wordsTime);
		mRecyclerView.setAdapter(mWordsAdapter);
		mRecyclerViewTime.setAdapter(mWordsAdapterTime);
		// Only pulling up to load more is used; pull-to-refresh is off on both lists.
		easyRefreshLayout.setEnablePullToRefresh(false);
		easyRefreshLayout1.setEnablePullToRefresh(false);
		easyRefreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
			@Override
			public void onRefreshing() {

			}

			@Override
			public void onLoadMore() {
				// Both lists call the same loadMore, and so share top1 and nomore. Paging either
				// tab therefore enlarges both lists.
				easyRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						easyRefreshLayout.closeLoadView();
						loadMore();
					}
				}, 500);
			}
		});
		easyRefreshLayout1.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
			@Override
			public void onRefreshing() {
			}

			@Override
			public void onLoadMore() {
				easyRefreshLayout1.postDelayed(new Runnable() {
					@Override
					public void run() {
						easyRefreshLayout1.closeLoadView();
						loadMore();
					}
				}, 500);
			}
		});

		mWordsAdapterTime.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
		mWordsAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT);
		// Stays up until a setWords or getWordsAz callback dismisses it.
		U_Dialog.showProgress(this, true);


		setWords();
		sideBar = (WaveSideBar) findViewById(R.id.side_bar);
		sideBar.setLazyRespond(true);
		sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
			@Override
			public void onSelectIndexItem(String index) {
				// Scans wordsAz in order and scrolls the first word whose first character equals
				// the chosen letter, either upper-cased or as is, to the top. For example, index B
				// matches bread. If no word matches, the list stays where it is.
				for (int i = 0; i < wordsAz.size(); i++) {
					String indexx = wordsAz.get(i).Title.substring(0, 1);
					if (indexx.toUpperCase().equals(index) || indexx.equals(index)) {
						mLayoutManager.scrollToPositionWithOffset(i, 0);
						break;
					}
				}
			}
		});
	}

	/**
	 * For example, after two load-mores top1 is 30, and setWords asks for the first 30 words
	 * again.
	 */
	private void loadMore() {
		if (!nomore) {
			top1 += 10;
			setWords();
		} else {

			showToast(R.string.nomore);
		}
	}

	/**
	 * The button labelled R.string.sure sends DeleteNewWords with the word's Id. On success it
	 * shows the progress dialog, clears both lists and reloads everything through setWords. On
	 * failure or empty data it only shows a toast or reveals the empty view.
	 */
	private void deletWord(final List<ItemWordFromNet> words, final int position, AlertDialog.Builder builder) {
		builder.setMessage("确定要删除 " + words.get(position).Title + " 吗？")
						.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// AuthTime is the device clock in seconds plus
								// MyApp.TIMEfromServer, passed through U_Des.enciphertime. Auth is
								// the upper-case MD5 of a fixed prefix joined to that same value.
								String u = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
								Requestt.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&" + "action=DeleteNewWords&ID=" + words.get(position).Id + "&Auth=" + MD5.getMessageDigest(("VerifyType" + u).getBytes()).toUpperCase() + "&AuthTime=" + U_Des.enciphertime(u), new MyStringCallback() {
									@Override
									protected void onErr() {
										showToast(R.string.makeorderfailed);

										if (emptyview.getVisibility() == View.GONE)
											emptyview.setVisibility(View.VISIBLE);
									}

									@Override
									protected void onNullData() {
										if (emptyview.getVisibility() == View.GONE)
											emptyview.setVisibility(View.VISIBLE);

									}

									@Override
									protected void onSucceedString(String data) {
										// The lists are emptied before the reload so that
										// onSuccesss in setWords sees a size change and does not
										// set nomore.
										U_Dialog.showProgress(WordListActivity.this, true);
										wordsTime.clear();
										wordsAz.clear();
										mWordsAdapterTime.notifyDataSetChanged();
										mWordsAdapter.notifyDataSetChanged();
										setWords();
										showToast(getString(R.string.deletesucceed));

									}
								});

							}
						}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}

	private void setWords() {
		String u = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
		// Uses the same Auth and AuthTime scheme as deletWord. Top carries top1, so each call
		// re-requests the whole list from the start.
		Requestt.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&" + "action=GetNewWordsList&Auth=" + MD5.getMessageDigest(("VerifyType" + u).getBytes()).toUpperCase() + "&AuthTime=" + U_Des.enciphertime(u) + "&UID=" + MyApp.uc_Uid + "&OrderBy=0&IsDesc=1&Top=" + top1, new MyStringCallback<ItemWordFromNet>() {
			@Override
			protected void onErr() {
				showToast(R.string.makeorderfailed);
				U_Dialog.dismissProgress();
				// If the first list fails, the dialog is dismissed and the screen closes.
				finish();
			}

			// No data at all also ends paging and shows the empty view.
			@Override
			protected void onNullData() {
				if (emptyview.getVisibility() == View.GONE)
					emptyview.setVisibility(View.VISIBLE);
				U_Dialog.dismissProgress();
				nomore = true;
			}

			// Unlike onNullData, this shows the empty view but leaves nomore unchanged.
			@Override
			protected void onMinusOne() {
				if (emptyview.getVisibility() == View.GONE)
					emptyview.setVisibility(View.VISIBLE);
				U_Dialog.dismissProgress();
			}

			@Override
			protected void onSuccesss(ArrayList<ItemWordFromNet> datas) {
				if (emptyview.getVisibility() == View.VISIBLE)
					emptyview.setVisibility(View.GONE);
				// Paging end is detected by size. For example, top1 rose from 10 to 20, but the
				// server still returns the same 14 words as before. The sizes match, so nomore is
				// set, and the dialog is closed here because getWordsAz is skipped.
				if (wordsTime.size() != datas.size()) {
					wordsTime.clear();
					wordsTime.addAll(datas);
					mWordsAdapterTime.notifyDataSetChanged();
					getWordsAz();
				} else {
					nomore = true;
					showToast(R.string.nomore);
					U_Dialog.dismissProgress();
				}

			}
		});
	}
	/**
	 * Second request of the chain, called only from setWords when wordsTime changed size. It
	 * replaces wordsAz wholesale.
	 */
	private void getWordsAz() {
		String u = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
		Requestt.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&" + "action=GetNewWordsList&Auth=" + MD5.getMessageDigest(("VerifyType" + u).getBytes()).toUpperCase() + "&AuthTime=" + U_Des.enciphertime(u) + "&UID=" + MyApp.uc_Uid + "&OrderBy=1&IsDesc=0&Top=" + top1, new MyStringCallback<ItemWordFromNet>() {
			@Override
			protected void onErr() {
				showToast(R.string.makeorderfailed);
				finish();
			}

			@Override
			protected void onNullData() {
				if (emptyview.getVisibility() == View.GONE)
					emptyview.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onSuccesss(ArrayList<ItemWordFromNet> datas) {
				if (wordsAz.size() > 0)
					wordsAz.clear();
				wordsAz.addAll(datas);
				mWordsAdapter.notifyDataSetChanged();
			}

			// Hook in MyStringCallback that closes the dialog kept open since onCreate or a
			// deletion.
			@Override
			protected void dismissProgress() {
				U_Dialog.dismissProgress();
			}

			// Returns the item class for the callback's result list.
			@Override
			public Class<ItemWordFromNet> getType() {
				return ItemWordFromNet.class;
			}
		});
	}

	@Override
	protected void click(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.sortbya:
			case R.id.sortbytim:
				sortWords(id);
				break;
			case R.id.back:
				onBackPressed();
				break;
		}

	}

	/**
	 * Clears both tab backgrounds, then highlights the chosen tab even when its list is empty. An
	 * empty list only shows the empty view and leaves whichever list was visible in place. A
	 * filled list hides the other list and shows its own.
	 */
	private void sortWords(int id) {

		sortbyazb.setBackground(null);
		sortbytimb.setBackground(null);
		if (id == R.id.sortbytim) {
			if (wordsTime.size() <= 0) {//空
				if (emptyview.getVisibility() == View.GONE)
					emptyview.setVisibility(View.VISIBLE);
			} else {
				emptyview.setVisibility(View.GONE);
				wordsAZ.setVisibility(View.GONE);
				mRecyclerViewTime.setVisibility(View.VISIBLE);

				mWordsAdapterTime.notifyDataSetChanged();

			}
			sortbytimb.setBackgroundResource(R.drawable.roundcormerrect2);

		}
		if (id == R.id.sortbya) {
			if (wordsAz.size() <= 0) {//空
				if (emptyview.getVisibility() == View.GONE)
					emptyview.setVisibility(View.VISIBLE);
			} else {

				emptyview.setVisibility(View.GONE);
				mRecyclerViewTime.setVisibility(View.GONE);
				wordsAZ.setVisibility(View.VISIBLE);

				mWordsAdapter.notifyDataSetChanged();
			}
			sortbyazb.setBackgroundResource(R.drawable.roundcormerrect2);
		}
	}


}
