/*
 * Shows practice records with a title, a correct-rate line and a submit time, and hides either of
 * the last two when there is nothing to show.
 */
package com.syvotix.ieltsatoefl.lighter.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.ItemPracticeRecord;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PracticeRecordAdapter extends BaseQuickAdapter<ItemPracticeRecord,BaseViewHolder> {

    TextView mTextView;
    TextView rightPercent;
    public PracticeRecordAdapter(int layoutResId, List<ItemPracticeRecord> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemPracticeRecord item) {
        mTextView = helper.getView(R.id.time);
        rightPercent = helper.getView(R.id.rightPercent);
        try{
            // The rate is shown as correct over total, so 7 correct and 3 errors reads 7/10. A
            // total of zero hides it, and so does any exception in this block.
            if (item.CorrectCount+item.ErrorCount>0){
                rightPercent.setVisibility(View.VISIBLE);
                rightPercent.setText("正确率："+item.CorrectCount+"/"+(item.CorrectCount+item.ErrorCount));
            }else {
                rightPercent.setVisibility(View.GONE);
            }
        }catch (Exception e){
            rightPercent.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(item.SubmitTime)){
            mTextView.setVisibility(View.GONE);
        }else {
            mTextView.setVisibility(View.VISIBLE);
            // Replacing T with a space and keeping the first 19 characters turns an ISO-style
            // timestamp into date and time to the second. SubmitTime must hold at least 19
            // characters, or substring throws.
            mTextView.setText(item.SubmitTime.replace('T',' ').substring(0,19));
        }
        ((TextView)helper.getView(R.id.chapter)).setText(item.Title);
    }
}
