/*
 * Grid cell adapter that shows each entry's text in one TextView, tints that text with a fixed
 * color chosen by the exact title, and places the entry's four drawable ids around the text.
 */
package com.syvotix.ieltsatoefl.lighter.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.ItemText;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class GridAdapter extends BaseQuickAdapter<ItemText, BaseViewHolder> {

    public GridAdapter(int layoutResId, List<ItemText> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemText item) {
        TextView tv = helper.getView(R.id.tvWithdrawabletop);
        tv.setText(item.text);
        // A switch on a String compares with equals, so item.text must not be null; a title
        // outside these six cases leaves the text color untouched.
        switch (item.text){
            case "口语攻略":
                tv.setTextColor(Color.parseColor("#67CCCA"));
                break;
            case "听力攻略":
                tv.setTextColor(Color.parseColor("#56C991"));
                break;
            case "阅读攻略":
                tv.setTextColor(Color.parseColor("#B4A2F2"));
                break;
            case "写作攻略":
                tv.setTextColor(Color.parseColor("#FA7878"));
                break;
            case "考试指南":
                tv.setTextColor(Color.parseColor("#85D4EE"));
                break;
            case "真题预测":
                tv.setTextColor(Color.parseColor("#EE83C8"));
                break;
        }
        ((TextView) helper.getView(R.id.tvWithdrawabletop)).setCompoundDrawablesWithIntrinsicBounds(item.drawableLeftId,item.drawableTopid,item.drawableRightId,item.drawableBottomId);
    }
}
