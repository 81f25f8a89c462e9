/*
 * Binds each package row. The name goes to the name view, the packageTime text goes to the view
 * with id price, and resBg becomes the background of the whole row.
 */
package com.syvotix.ieltsatoefl.lighter.adapter;

import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.ItemNormalPackage;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class NormalPackageAdapter  extends BaseQuickAdapter<ItemNormalPackage, BaseViewHolder> {
    TextView mTextView;
    public NormalPackageAdapter(int layoutResId, List<ItemNormalPackage> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemNormalPackage item) {
        helper.setText(R.id.name,item.packageName);
        mTextView = helper.getView(R.id.price);
        mTextView.setText(item.packageTime);
        // getConvertView is the row's root view, so the background covers the full item.
        helper.getConvertView().setBackgroundResource(item.resBg);
    }
}
