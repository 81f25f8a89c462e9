package com.syvotix.ieltsatoefl.model;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class WordssAdapter extends BaseQuickAdapter<ItemWordFromNet,BaseViewHolder>{
    TextView content;
    TextView mTextView;
    TextView announce;
    public WordssAdapter(int layoutResId, List<ItemWordFromNet> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemWordFromNet item) {

        content = (TextView) helper.getView(R.id.translation);
        // Throws if Content is null, since trim is called on it directly.
        content.setText( item.Content.trim());

        mTextView = (TextView) helper.getView(R.id.textt);
        mTextView.setText(item.Title);

        // State equal to "0" sets black text; other states get the layout colour #9E9E9E back,
        // as a recycled row can carry the black from an earlier bind.
        if (TextUtils.equals(item.State,String.valueOf(0))){
            content.setTextColor(Color.BLACK);
            mTextView.setTextColor(Color.BLACK);
        }else{
            content.setTextColor(0xFF9E9E9E);
            mTextView.setTextColor(0xFF9E9E9E);
        }
    }
}
