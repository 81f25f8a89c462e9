/*
 * Shows the signed-in user's purchased course orders in the list that BaseList_A provides. A
 * single POST fills the list, and its result replaces the rows in orderspayed, which OrdersAdaper
 * displays. The title bar's extra button opens the unpaid-orders screen, and Back always returns
 * to MainActivity rather than to the previous screen.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.view.View;

import com.syvotix.ieltsatoefl.MainActivity;
import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.adapter.OrdersAdaper;
import com.syvotix.ieltsatoefl.model.ItemOrderpayed;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

/**
 * 已购套餐
 */
public class OrdersActivity extends BaseList_A {
    /**
     * This is the adapter's backing list. The callback changes it in place and then notifies the
     * adapter, so the adapter must keep this same instance.
     */
    final ArrayList<ItemOrderpayed> orderspayed = new ArrayList<>();

    @Override
    protected void otherClick() {
        // The "未支付" button set in settitlebar leads here.
        toA(OrderstobepayedActivity.class);
    }

    @Override
    protected void getAdapter() {
        easyRefreshLayout.setEnablePullToRefresh(false);
        mHomeAdapter = new OrdersAdaper(R.layout.itemorder, orderspayed);
        mHomeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    @Override
    protected void getDatas() {
        // The request is signed with a time stamp. u combines the current time in whole seconds
        // with MyApp.TIMEfromServer, Auth is the upper-case MD5 of "VerifyType" followed by u, and
        // AuthTime is u encrypted by U_Des, so both values must come from the same u.
        final String u =String.valueOf(System.currentTimeMillis()/1000+MyApp.TIMEfromServer);
        Requestt.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetMyTIGOrders"+"&Auth="+ MD5.getMessageDigest(("VerifyType"+u).getBytes()).toUpperCase()+"&AuthTime="+ U_Des.enciphertime(u)
                +"&UID="+MyApp.uc_Uid+"&Top="+top
                , new MyStringCallback<ItemOrderpayed>() {
                    @Override
                    protected void onSuccesss(ArrayList<ItemOrderpayed> datas) {
                        if(dialog!=null)dialog.dismiss();
                        // Clearing before adding makes a repeated load replace the rows instead of
                        // appending duplicates.
                        orderspayed.clear();
                        orderspayed.addAll(datas);
                        mHomeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onErr() {
                        // A failed request closes the screen after the toast, while an empty
                        // result keeps it open and shows the no-record message.
                        if(dialog!=null)dialog.dismiss();
                        showToast(R.string.makeorderfailed);
                        finish();
                    }

                    @Override
                    protected void onNullData() {
                        if(dialog!=null)dialog.dismiss();
                        showToast(R.string.norecord);
                    }

                    @Override
                    public Class getType() {
                        return ItemOrderpayed.class;
                    }
                });
    }

    @Override
    protected void settitlebar() {
        other.setText("未支付");
        title.setText(R.string.orders);
    }

    @Override
    public void onBackPressed() {
        // Opening MainActivity and then finishing makes Back land on the main screen however this
        // one was reached.
        toA(MainActivity.class);
        finish();
    }
}
