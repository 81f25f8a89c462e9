/*
 * Lists listening questions by title, drawing a question grey when its Status is 1 and black
 * otherwise.
 */
package com.syvotix.ieltsatoefl.lighter.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.ItemQuestionInListneningListL;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ListeningQuestionsLAdapter extends BaseQuickAdapter<ItemQuestionInListneningListL,BaseViewHolder>{

    TextView mTextView;

    public ListeningQuestionsLAdapter(int layoutResId, List<ItemQuestionInListneningListL> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemQuestionInListneningListL item) {
        // mTextView only holds the view of the row being bound and is replaced on every call.
        mTextView = helper.getView(R.id.textt);
        // Both branches set a color, so a recycled row never keeps the grey of an earlier
        // question.
        if (item.Status == 1){
            mTextView.setTextColor(Color.GRAY);
        }else{
            mTextView.setTextColor(Color.BLACK);
        }
        mTextView.setText(item.Title);
    }
}
