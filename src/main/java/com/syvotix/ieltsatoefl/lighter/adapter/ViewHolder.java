package com.syvotix.ieltsatoefl.lighter.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Row holder of BaseAdapter: setText, setOnCheckedChangeListener and getView come from
 * BaseViewHolder.
 */
public class ViewHolder extends BaseViewHolder {
    public ViewHolder(View view) {
        super(view);
    }
}
