/*
 * Fills one row per paid order using four text views: the pay method after a fixed label, the
 * course name, the payment time and price on two lines, and the validity text.
 */
package com.syvotix.ieltsatoefl.lighter.adapter;

import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.ItemOrderpayed;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class OrdersAdaper extends BaseQuickAdapter<ItemOrderpayed, BaseViewHolder> {

    public OrdersAdaper(int layoutResId, List<ItemOrderpayed> data) {
        super(layoutResId, data);
    }
    /**
     * These fields point only at the views of the row bound last; each bind reassigns all four.
     */
    TextView statu,name,price,expdate;
    @Override
    protected void convert(BaseViewHolder helper, ItemOrderpayed item) {
        statu = helper.getView(R.id.orderStatu);
        statu.setText("支付方式："+item.PayMethod);
        name = helper.getView(R.id.orderName);
        name.setText(item.CourseName);
        price = helper.getView(R.id.orderTimeAndPrice);
        price.setText(item.PaymentTime+"\n付款金额："+item.CrsPrice);
        expdate = helper.getView(R.id.EXPDATE);
        expdate.setText(item.CrsShowValidTime);
    }
}
