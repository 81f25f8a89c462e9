/*
 * Lists spoken-practice records by rebuilding them from local preferences instead of a server
 * request. Because the whole list is read in one pass, pull-to-refresh and load-more are turned
 * off. Tapping a record opens PracticeSpokenActivity through the host activity's bundle.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.view.View;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeSpokenActivity;
import com.syvotix.ieltsatoefl.model.ItemPracticeRecord;
import com.syvotix.ieltsatoefl.util.U_SP;

import java.util.ArrayList;
import java.util.List;

public class RecordSpokenFragment extends RecordBaseFragment
{

    @Override
    protected void clickk(View view)
    {
    }

    @Override
    protected void recordItemToSomePracticeA()
    {
        mPracticeRecordActivity.toAWithBundle(PracticeSpokenActivity.class);
    }

    @Override
    protected void setRecords()
    {

        records.clear();
        // IDSNo holds the highest stored index, so the loop reads keys 1 through IDSNo. For
        // example, IDSNo 3 gives s = 4 and reads keys "1", "2" and "3"; a missing IDSNo reads
        // nothing.
        int s = U_SP.getInt("IDSNo")+1;
        List<String> ids = new ArrayList<>();
        String Id;
        for (int i = 1; i < s; i++)
        {
            // Key i holds a record ID and key -i holds its paired value. If an ID repeats, only
            // its first, lowest-index entry is kept.
            Id = U_SP.getString(String.valueOf(i));
            if (!ids.contains(Id))
            {
                ids.add(Id);
                records.add(new ItemPracticeRecord(Id, U_SP.getString(String.valueOf(-i))));
            }
        }

        if (records.size() > 0)
        {
            mRecyclerView.setVisibility(View.VISIBLE);
            mBaseQuickAdapter.notifyDataSetChanged();
        }
        else
        {
            mRecyclerView.setVisibility(View.GONE);
            showToast(R.string.norecord);
        }

        // Closes the loading dialog only if it exists and is still showing, so an empty list is
        // handled the same way.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();

    }

    @Override
    protected void disableLoadMore()
    {
        easyRefreshLayout.setEnablePullToRefresh(false);
        easyRefreshLayout.setEnableLoadMore(false);
    }
}
