/*
 * Builds the rows of a menu list. Each row is one TextView holding the entry's text, with its four
 * drawable ids placed around it and a 30-pixel gap between drawable and text. The row titled 设置
 * gets its own padding and background.
 */
package com.syvotix.ieltsatoefl.lighter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.ItemText;
import com.syvotix.ieltsatoefl.util.U_Validate;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MineAdapter extends BaseQuickAdapter<ItemText,BaseViewHolder>{

    Context mContext;
    TextView mTextView;
    public MineAdapter(int layoutResId, List<ItemText> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemText item) {
        helper.setText(R.id.textt,item.text);
        mTextView = helper.getView(R.id.textt);
        mTextView.setCompoundDrawablesWithIntrinsicBounds(item.drawableLeftId, item.drawableTopid, item.drawableRightId, item.drawableBottomId);
        // setCompoundDrawablePadding takes pixels, not dp, so this gap varies in physical size
        // across screen densities.
        mTextView.setCompoundDrawablePadding(30);
        // Only the row titled 设置 gets extra padding and a background; the other rows get the
        // layout's 12dp padding and no background back, as a recycled row may carry them.
        if (TextUtils.equals(item.text,"设置")){
            mContext = mTextView.getContext();
            // The padding is 16dp on the sides, 26dp on top and none at the bottom, each converted
            // to pixels for this screen.
            mTextView.setPadding(U_Validate.dp2px(mContext,16),U_Validate.dp2px(mContext,26),U_Validate.dp2px(mContext,16),0);
            mTextView.setBackgroundResource(R.color.background);
        }else{
            int padding = U_Validate.dp2px(mTextView.getContext(),12);
            mTextView.setPadding(padding,padding,padding,padding);
            mTextView.setBackgroundResource(0);
        }
    }
}
