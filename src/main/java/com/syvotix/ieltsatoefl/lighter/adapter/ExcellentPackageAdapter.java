/*
 * Binds each package entry to a row by writing its name into the name view and using its resBg as
 * the row's background resource, so each package carries its own background.
 */
package com.syvotix.ieltsatoefl.lighter.adapter;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.ItemexcellentPackageentrance;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ExcellentPackageAdapter  extends BaseQuickAdapter<ItemexcellentPackageentrance, BaseViewHolder> {
    public ExcellentPackageAdapter(int layoutResId, List<ItemexcellentPackageentrance> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemexcellentPackageentrance item) {
        helper.setText(R.id.name,item.packageName);
        helper.itemView.setBackgroundResource(item.resBg);
    }
}
