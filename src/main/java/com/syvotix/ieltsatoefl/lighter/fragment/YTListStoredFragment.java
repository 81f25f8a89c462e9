/*
 * Shows the user's stored items as a list fetched from a remote endpoint, opens the detail screen
 * when a row is tapped, and removes a row after a long press and a confirmation. afterCreate
 * builds the progress dialog, adapter and listeners, then getQuestions loads the first items;
 * reaching the end of the list raises top and reloads. The list field is shared by the adapter and
 * both request callbacks, so each change to it is followed by notifyDataSetChanged. mItemYTID
 * carries the ID picked on long press into voteOrAndStoreOr.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.activity.YTActivityDetail;
import com.syvotix.ieltsatoefl.lighter.activity.YTListActivity;
import com.syvotix.ieltsatoefl.model.ItemYTStored;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.ajguan.library.EasyRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表
 */
public class YTListStoredFragment extends Base_F {
    /**
     * Shown when afterCreate starts and dismissed by the request callback's dismissProgress, or by
     * any key press.
     */
    protected ProgressDialog dialog;
    YTListActivity mYTListActivity;

    protected RecyclerView mRecyclerView;
    /**
     * Backing list handed to the adapter by reference; it is filled in place rather than replaced
     * so the adapter keeps seeing it.
     */
    public List<ItemYTStored> mItemQuestionInListneningLsitLs = new ArrayList<>();
    private EasyRefreshLayout easyRefreshLayout;
    /**
     * Number of items asked for in the Top parameter; starts at 10 and grows by 10 per load-more,
     * since each request returns the list from its start rather than one page.
     */
    protected int top = 10;
    public BaseQuickAdapter mHomeAdapter;
    /**
     * Set on long press and read later by voteOrAndStoreOr, so it refers to the last item
     * long-pressed.
     */
    int mItemYTID;

    @Override
    protected int getLayoutId() {
        // The cast makes this fragment usable only inside YTListActivity; any other host throws
        // ClassCastException here.
        mYTListActivity=(YTListActivity)mActivity;
        return R.layout.recyclerviewmatchparentwithempty;
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState) {
        try {
            // ProgressDialog.show can throw if the activity is not in a usable state; the catch
            // lets the list still be set up without the dialog.
            dialog = ProgressDialog.show(mActivity, "", "努力加载中......");
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Any key closes the dialog, but only Back is reported as consumed; other keys
                    // continue to normal handling.
                    dialog.dismiss();
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRecyclerView = f(R.id.recyclerView);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // getAdapter must run before setAdapter and before the listeners below, because it is what
        // assigns mHomeAdapter.
        getAdapter();
        mRecyclerView.setAdapter(mHomeAdapter);
        getQuestions();
        mHomeAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // position indexes the shared list directly, which matches because the adapter was
                // built on this same list.
                ItemYTStored i = mItemQuestionInListneningLsitLs.get(position);
                mItemYTID = i.ID;
                U_Dialog.showAlertDirect(mActivity, null,
                        new String[]{"",
                                "确认取消收藏吗", "确认", "不了"},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Action type 4 asks the server to drop the item from the stored
                                // list; the row leaves the screen only when the reply counts as
                                // success.
                                voteOrAndStoreOr(4, position);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                return true;
            }
        });
        mHomeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                ItemYTStored i = mItemQuestionInListneningLsitLs.get(position);
                Bundle mBundle = new Bundle();
                mBundle.putInt("LID", i.ID);
                // The detail screen receives the item's ID under the key "LID".
                toAWithBundle( YTActivityDetail.class, mBundle);
            }
        });
        mHomeAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        easyRefreshLayout = f(R.id.easylayout);
        // Only load-more is used; with pull-to-refresh off, onRefreshing has nothing to do.
        easyRefreshLayout.setEnablePullToRefresh(false);
        easyRefreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                // The 500 ms delay lets the load view show briefly before it is closed and the
                // larger request starts.
                easyRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        easyRefreshLayout.closeLoadView();
                        // For example, after two load-mores top is 30 and the request asks for the
                        // first 30 items.
                        top = top + 10;
                        getQuestions();
                    }
                }, 500);
            }

            @Override
            public void onRefreshing() {
            }
        });
    }

    protected void getAdapter() {
        mHomeAdapter = new BaseQuickAdapter<ItemYTStored, BaseViewHolder>(R.layout.item_yt, mItemQuestionInListneningLsitLs) {

            @Override
            protected void convert(BaseViewHolder baseViewHolder, ItemYTStored itemYT) {
                // Takes the first 19 characters of CreateTime, a timestamp of the form
                // yyyy-MM-ddTHH:mm:ss, and swaps the T for a space; a shorter value throws.
                baseViewHolder.setText(R.id.content, itemYT.Title)
                        .setText(R.id.date, ((String) itemYT.CreateTime.subSequence(0, 19)).replace("T", " "));
            }
        };
    }

    /**
     * Fixed query values sent with every list request.
     */
    int WebSite = 1, CategoryType = 1;

    @Override
    protected void clickk(View view) {
    }

    protected void getQuestions() {
        // Request time in seconds, device clock shifted by MyApp.TIMEfromServer; the same value is
        // hashed into Auth and encrypted into AuthTime so both describe one moment.
        String u = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        HttpUtil.get("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&" + "action=GetCollectedPlanResourceList&UID=" + MyApp.uc_Uid + "&Top=" + top + "&Type=" + CategoryType + "&WebSite=" + WebSite + "&Auth=" +
                MD5.getMessageDigest(("VerifyType" +
                        u).getBytes()).toUpperCase() + "&AuthTime=" + U_Des.enciphertime(u), new CallbackForasynchttp<ItemYTStored>() {

            @Override
            protected void onFailur() {
                showToast(R.string.makeorderfailed);
            }

            @Override
            protected void onMinusNine() {
                // Hides the list without a toast, unlike the empty-data case below.
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            protected void onNullData() {
                showToast(R.string.norecord);
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            protected void onSuccesss(ArrayList<ItemYTStored> datas) {
                // Clear then add replaces the old contents, so a larger Top reloads everything
                // instead of appending duplicates.
                mItemQuestionInListneningLsitLs.clear();
                mItemQuestionInListneningLsitLs.addAll(datas);
                mRecyclerView.setVisibility(View.VISIBLE);
                mHomeAdapter.notifyDataSetChanged();

            }

            @Override
            protected Class getType() {
                return ItemYTStored.class;
            }

            @Override
            protected void dismissProgress() {
                // Null check because the dialog stays null when its creation threw.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * @param ActionType 操作类型（4 为取消收藏）
     * @param position   列表中的位置
     */
    private void voteOrAndStoreOr(int ActionType, final int position) {
        // Same timestamp and Auth scheme as getQuestions.
        String u = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        HttpUtil.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&" + "action=DoActionToPlanResource&UID=" + MyApp.uc_Uid +
                "&ActionType=" + ActionType + "&ID=" + mItemYTID + "&Auth=" +
                MD5.getMessageDigest(("VerifyType" +
                        u).getBytes()).toUpperCase() + "&AuthTime=" + U_Des.enciphertime(u), new CallbackForasynchttp() {

            @Override
            protected void onFailur() {
                // Failure and missing-data replies pass true, which leaves the list unchanged.
                showToast(R.string.makeorderfailed);
                updaeUI(position, true);
            }

            @Override
            protected void onMinusNine() {
                showToast("数据不存在");
                updaeUI(position, true);
            }

            @Override
            protected void onNullData() {
                // For this action an empty-data reply counts as success, so the row is removed.
                showToast("操作成功~");
                updaeUI(position, false);
            }
        });
    }


    /**
     * Removes the row at position only when failedOr is false; true changes nothing on screen.
     */
    private void updaeUI(int position, boolean failedOr) {
        if (!failedOr) {
            mItemQuestionInListneningLsitLs.remove(position);
            mHomeAdapter.notifyDataSetChanged();
        }
    }


}
