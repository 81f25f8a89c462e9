/*
 * Lists resources for the category type chosen in YTListActivity. It loads the first ten when
 * created and ten more on each load-more gesture. Every request asks for the first top items and
 * replaces the whole list, so paging works by growing top, not by appending pages. A progress
 * dialog shown in afterCreate is closed by the request callback, and tapping an item opens
 * YTActivityDetail with that item's ID under LID.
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
import com.syvotix.ieltsatoefl.model.ItemYT;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.ajguan.library.EasyRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class YTListFragment extends Base_F
{
    /**
     * WebSite and CategoryType are sent as the WebSite and Type parameters. The CategoryType
     * request parameter comes from mYTListActivity.type instead.
     */
    int WebSite = 1;
    int CategoryType = 1;

    YTListActivity mYTListActivity;
    protected List<ItemYT> mItemQuestionInListneningLsitLs = new ArrayList<>();
    protected BaseQuickAdapter mHomeAdapter;
    protected RecyclerView mRecyclerView;
    private EasyRefreshLayout easyRefreshLayout;
    /**
     * Number of items to request. It starts at 10 and grows by 10 per load-more; for example,
     * after two load-mores the request sends Top=30.
     */
    protected int top = 10;
    protected ProgressDialog dialog;

    @Override
    protected int getLayoutId()
    {
        // Set before afterCreate runs, so getQuestions can read mYTListActivity.type. The cast
        // throws if any other activity hosts this fragment.
        mYTListActivity = (YTListActivity) mActivity;
        return R.layout.recyclerviewmatchparentwithempty;
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState)
    {
        try
        {
            // Shown inside try so that a failure here does not stop the list setup. In that case
            // dialog may stay null, which dismissProgress checks for.
            dialog = ProgressDialog.show(mActivity, "", "努力加载中......");
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Any key press closes the dialog, but only the back key reports the event as
                    // consumed.
                    dialog.dismiss();
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        mRecyclerView = f(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Assigns mHomeAdapter, so it must run before setAdapter and before the click listener and
        // animation are attached.
        getAdapter();
        mRecyclerView.setAdapter(mHomeAdapter);

        getQuestions();

        mHomeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position)
            {
                // position indexes the same list the adapter displays, so it picks the tapped
                // item.
                final ItemYT i = mItemQuestionInListneningLsitLs.get(position);
                final Bundle mBundle = new Bundle();
                mBundle.putInt("LID", i.ID);
                toAWithBundle(YTActivityDetail.class, mBundle);
            }
        });
        //开启加载动画
        mHomeAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        easyRefreshLayout = f(R.id.easylayout);
        // Only load-more is enabled; onRefreshing is never reached.
        easyRefreshLayout.setEnablePullToRefresh(false);
        easyRefreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent()
        {
            @Override
            public void onLoadMore()
            {
                // After a 500 ms delay, closes the load view first, then raises top and fetches
                // the larger list.
                easyRefreshLayout.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        easyRefreshLayout.closeLoadView();
                        top += 10;
                        getQuestions();
                    }
                }, 500);
            }

            @Override
            public void onRefreshing()
            {
            }
        });
    }

    @Override
    protected void clickk(View view)
    {

    }


    protected void getAdapter()
    {

        mHomeAdapter = new BaseQuickAdapter<ItemYT, BaseViewHolder>(R.layout.item_yt, mItemQuestionInListneningLsitLs)
        {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, ItemYT yt)
            {
                baseViewHolder
                        .setText(R.id.content, yt.Title)
                        .setText(R.id.date, ((String) yt.CreateTime.subSequence(0, 10)).replace("T", " "));
            }
        };
    }

    protected void getQuestions()
    {
        String time = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        HttpUtil.get("http://api.exam-service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=" +
                "YOUR_APP_KEY" +
                "&SafeVerity=" + "0" +
                "&action=" + "GetPlanResourceList" +
                "&UID=" + MyApp.uc_Uid +
                "&Top=" + top +
                "&Type=" + CategoryType +
                "&WebSite=" + WebSite +
                "&CategoryType=" + mYTListActivity.type +
                "&Auth=" + MD5.getMessageDigest(("VerifyType" + time).getBytes()).toUpperCase()
                + "&AuthTime=" + U_Des.enciphertime(time), new CallbackForasynchttp<ItemYT>()
        {
            @Override
            protected Class<ItemYT> getType()
            {
                return ItemYT.class;
            }

            @Override
            protected void onSuccesss(ArrayList<ItemYT> datas)
            {
                // Clears and then refills the list, because each response already contains every
                // item up to top.
                mItemQuestionInListneningLsitLs.clear();
                mItemQuestionInListneningLsitLs.addAll(datas);
                mRecyclerView.setVisibility(View.VISIBLE);
                mHomeAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailur()
            {
                showToast(R.string.makeorderfailed);
            }

            @Override
            protected void onNullData()
            {
                showToast(R.string.norecord);
                // Hides the list when there is no data.
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            protected void onMinusNine()
            {
                // A minus-nine response hides the list without a toast.
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            protected void dismissProgress()
            {
                // Checks for null because showing the dialog in afterCreate may have failed.
                if(dialog!=null) dialog.dismiss();
            }

        });
    }


}
