/*
 * Lists the user's unpaid orders. A row can be deleted by long-pressing it, or all of them in bulk
 * through the title bar's "删除所有" button. getDatas loads rows into orderstobepayed, which the
 * inline adapter renders; both delete paths post to the server and, on success, change that same
 * list and notify the adapter. The "other" button is enabled only after a successful load and is
 * disabled while a bulk delete is running. One AlertDialog.Builder serves both delete dialogs, and
 * each resets its message and buttons before showing.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.BACK;
import com.syvotix.ieltsatoefl.model.ItemOrdertobepayed;
import com.syvotix.ieltsatoefl.model.Itemtobapayedwithredpackage;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 未支付套餐列表
 */
public class OrderstobepayedActivity extends BaseList_A {
    /**
     * Created in getAdapter, so getAdapter must run before either delete path uses it.
     */
    AlertDialog.Builder builder;
    private final ArrayList<ItemOrdertobepayed> orderstobepayed = new ArrayList<>();
    @Override
    protected void getAdapter() {
        easyRefreshLayout.setEnablePullToRefresh(false);

        easyRefreshLayout.setEnableLoadMore(false);
        builder = new AlertDialog.Builder(this);
        // Each row shows the course name, then the creation time and price on two lines. The views
        // are looked up from the holder on every bind, so these fields only hold the views of the
        // most recently bound row.
        mHomeAdapter = new BaseQuickAdapter<ItemOrdertobepayed, BaseViewHolder>(R.layout.itemorder, orderstobepayed){
            TextView name;
            TextView statu;
            TextView expdate;
            TextView price;
            @Override
            protected void convert(BaseViewHolder helper, ItemOrdertobepayed item) {
                name =helper.getView(R.id.orderName);
                name.setText(item.CourseName);
                price=helper.getView(R.id.orderTimeAndPrice);
                price.setText(item.OrderCreateTime+"\n价格："+item.CoursePrice);
            }
        };
        mHomeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

            }
        });
        mHomeAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                 // Whether the long press counts as handled follows deleteTobepayed's return
                 // value. A fresh TextView is passed in for the prompt.
                 return deleteTobepayed(orderstobepayed,position,builder, new TextView(OrderstobepayedActivity.this));
            }
        });
    }
    @Override
    protected void getDatas() {
        final String u =String.valueOf(System.currentTimeMillis()/1000+MyApp.TIMEfromServer);
        // Uses the same time-stamp signing as the purchased-orders request, plus the user's UID.
        Requestt.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetMyUnpayOrders"+"&Auth="+ MD5.getMessageDigest(("VerifyType"+u).getBytes()).toUpperCase()+"&AuthTime="+ U_Des.enciphertime(u)
                +"&UID="+MyApp.uc_Uid, new MyStringCallback<ItemOrdertobepayed>() {

            @Override
            protected void onSuccesss(ArrayList<ItemOrdertobepayed> datas) {
                if(dialog!=null)dialog.dismiss();
                // Bulk delete becomes available only once a load has succeeded; an error or empty
                // result keeps it disabled.
                other.setEnabled(true);
                // Rows are appended without clearing, so a second call to getDatas would add the
                // server's rows after the existing ones.
                orderstobepayed.addAll(datas);
                mHomeAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onErr() {
                other.setEnabled(false);
                showToast(R.string.makeorderfailed);
                if(dialog!=null)dialog.dismiss();
            }

            @Override
            protected void onNullData() {
                other.setEnabled(false);
                if(dialog!=null)dialog.dismiss();
            }

            @Override
            public Class getType() {
                return ItemOrdertobepayed.class;
            }
        });
    }

    @Override
    protected void settitlebar() {
        title.setText("所有未支付订单");
        other.setText("删除所有");
    }

    /**
     * Shows a confirmation naming the order at position. On confirm, it posts DeleteOrderByID with
     * that order's COID. position is captured when the dialog is built, so it must still point to
     * the same order when the server answers.
     */
    private boolean deleteTobepayed(final List<ItemOrdertobepayed> orders, final int position, AlertDialog.Builder builder, TextView tv){
        // A one-element array lets the anonymous callback write the flag, since anonymous classes
        // can only capture effectively final locals.
        final boolean[] succeed = {false};
        tv.setText("确定要删除 "+orders.get(position).CourseName+" 吗？");
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0,100,0,0);
        // Confirm is wired to the negative button and cancel to the positive one, so the builder's
        // negative/positive slots decide where each appears.
        builder.setMessage("确定要删除 "+orders.get(position).CourseName+" 吗？")
                .setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity's progress dialog is shown here and hidden by the
                        // dismissProgress override below.
                        OrderstobepayedActivity.this.dialog.show();
                        final String u =String.valueOf(System.currentTimeMillis()/1000+MyApp.TIMEfromServer);
                        Requestt.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=DeleteOrderByID"+"&Auth="+MD5.getMessageDigest(("VerifyType"+u).getBytes()).toUpperCase()+"&AuthTime="+ U_Des.enciphertime(u)+"&COID="+orders.get(position).COID, new MyStringCallback<BACK>() {
                            @Override
                            protected void onErr() {
                                showToast(R.string.makeorderfailed);
                            }

                            @Override
                            protected void onNullData() {

                            }

                            @Override
                            public void onSuccess(BACK data) {
                                // retCode "0" means the order was deleted, so the row is also
                                // removed locally. "1" is a failed delete and "2" is an order that
                                // is already paid. Any other code shows nothing.
                                switch (data.retCode){
                                    case "0":
                                        showToast(getString(R.string.deletesucceed));
                                        // Removing by index shifts later rows up. For example,
                                        // deleting position 1 from three orders moves the former
                                        // position 2 to position 1.
                                        orders.remove(position);
                                        mHomeAdapter.notifyDataSetChanged();
                                        succeed[0] =true;
                                        break;
                                    case "1":
                                        showToast("删除失败");
                                        break;
                                    case "2":
                                        showToast("已支付订单，不能删除");
                                        break;
                                }
                            }

                            @Override
                            protected void dismissProgress() {
                                if(OrderstobepayedActivity.this.dialog!=null)OrderstobepayedActivity.this.dialog.dismiss();
                            }

                            @Override
                            public Class getType() {
                                return BACK.class;
                            }
                        });
                    }
                })
                // 取消
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

        return succeed[0];
    }

    /**
     * Asks for confirmation, then posts DeleteALLCpnUnpayOrder for the current user to delete the
     * unpaid orders described in the prompt. The server reports how many unpaid orders there were
     * and how many it deleted.
     */
    private void deleteTobepayedallwithredpackage(){
        TextView tv =new TextView(this);
        tv.setText("要删除所有吗");
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0,100,0,0);
        builder.setMessage("要删除所有占用红包的未支付订单吗")
                .setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Disabling the button before the request stops a second bulk delete from
                        // starting. Error and empty results re-enable it, while a successful
                        // result leaves it disabled.
                        other.setEnabled(false);
                        OrderstobepayedActivity.this.dialog.show();
                        final String u =String.valueOf(System.currentTimeMillis()/1000+MyApp.TIMEfromServer);
                        Requestt.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=DeleteALLCpnUnpayOrder"+"&Auth="+MD5.getMessageDigest(("VerifyType"+u).getBytes()).toUpperCase()+"&AuthTime="
                                + U_Des.enciphertime(u)+"&UID="+MyApp.uc_Uid, new MyStringCallback<Itemtobapayedwithredpackage>() {
                            @Override
                            protected void onErr() {
                                showToast(R.string.makeorderfailed);
                                other.setEnabled(true);
                            }
                            @Override
                            protected void onNullData() {
                                other.setEnabled(true);
                            }
                            @Override
                            public void onSuccess(Itemtobapayedwithredpackage data) {
                                // Both counts arrive as strings. A success count above the unpaid
                                // count is treated as a server error and leaves the list as it
                                // was. Otherwise every local row is cleared: for example,
                                // UnPayOrderCount "3" with DeleteSuccessCount "2" empties the list
                                // and reports 2 deleted, while "0" shows the nothing-to-delete
                                // message.
                                if(Integer.valueOf(data.DeleteSuccessCount)> Integer.valueOf(data.UnPayOrderCount)){
                                    showToast("抱歉， 系统出错");
                                }else{
                                    orderstobepayed.clear();
                                    mHomeAdapter.notifyDataSetChanged();
                                    if(Integer.parseInt(data.DeleteSuccessCount)>0){
                                        showToast("成功删除"+data.DeleteSuccessCount+"条订单");
                                    }else{
                                        showToast("没有要删除的未付款订单哦");
                                    }
                                }
                            }
                            @Override
                            protected void dismissProgress() {
                                if(OrderstobepayedActivity.this.dialog!=null)OrderstobepayedActivity.this.dialog.dismiss();
                            }
                            @Override
                            public Class getType() {
                                return Itemtobapayedwithredpackage.class;
                            }
                        });
                    }
                })
                // 取消
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves the button enabled so the bulk delete can be tried
                        // again.
                        other.setEnabled(true);
                    }
                })
                .show();
    }

    @Override
    protected void otherClick() {
        // The title bar's "删除所有" button starts the bulk delete.
        deleteTobepayedallwithredpackage();
    }
}
