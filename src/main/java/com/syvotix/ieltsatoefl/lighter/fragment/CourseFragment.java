/*
 * Lists the course packages fetched from the server. afterCreate binds a RecyclerView to
 * NormalPackageAdapter over normals, then getPackages posts the request while a progress dialog
 * shows. On success the four package groups are appended to two parallel lists, packages with the
 * full data and normals with the row text, and the adapter is refreshed. A tapped row's position
 * indexes packages, so both lists must keep the same order and length.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.activity.PackageTopayDetailActivity;
import com.syvotix.ieltsatoefl.lighter.adapter.NormalPackageAdapter;
import com.syvotix.ieltsatoefl.model.ItemNormalPackage;
import com.syvotix.ieltsatoefl.model.PackageInf;
import com.syvotix.ieltsatoefl.model.TigPackages;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程: the course packages, each leading to its pay screen (as the packages screen's rows do).
 */
public class CourseFragment extends Base_F {
    RecyclerView mRecyclerView;
    BaseQuickAdapter mNormalPackageAdapter;
    /**
     * normals[i] is always the row shown for packages[i]; addPackages appends to both in one step.
     */
    final ArrayList<ItemNormalPackage> normals = new ArrayList<>();
    final ArrayList<PackageInf> packages = new ArrayList<>();
    /**
     * Stays null until a successful response sets it, then travels to the pay screen as "LID".
     */
    String description;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course;
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState) {
        mRecyclerView = f(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mNormalPackageAdapter = new NormalPackageAdapter(R.layout.item_normalpackage, normals);
        mNormalPackageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // Works only because the row position equals the index in packages.
                bundle.putParcelable("套餐", packages.get(position));
                bundle.putString("LID", description);
                toAWithBundle(PackageTopayDetailActivity.class, bundle);
            }
        });
        mRecyclerView.setAdapter(mNormalPackageAdapter);
        getPackages();
    }

    @Override
    protected void clickk(View view) {

    }

    private void getPackages() {
        // Each of the three callbacks below dismisses this dialog, whether the data is empty,
        // arrives or fails.
        U_Dialog.showProgress(mActivity, true);
        Requestt.post("http://service.example/ECI/waijiao/Waijiao_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetTIGPackage&type=6", new MyStringCallback<TigPackages>() {

            @Override
            protected void onNullData() {
                U_Dialog.dismissProgress();
            }

            @Override
            public void onSuccess(TigPackages phoneMsg) {
                description = phoneMsg.description;
                // The group order here (Examiner, Professor, Professional, Famous) is the order of
                // the rows on screen.
                addPackages(phoneMsg.packageData.Examiner);
                addPackages(phoneMsg.packageData.Professor);
                addPackages(phoneMsg.packageData.Professional);
                addPackages(phoneMsg.packageData.Famous);
                // Refreshed once, after all four groups are appended.
                mNormalPackageAdapter.notifyDataSetChanged();
                U_Dialog.dismissProgress();
            }

            @Override
            public Class getType() {
                return TigPackages.class;
            }

            @Override
            protected void onErr() {
                showToast(R.string.makeorderfailed);
                U_Dialog.dismissProgress();
            }
        });
    }

    private void addPackages(List<? extends PackageInf> packageInfs) {
        // A missing group is skipped, so a response can leave out any of the four.
        if (null != packageInfs) {
            for (PackageInf packageInf : packageInfs) {
                packages.add(packageInf);
                // Row text example: CourseQuantity 10 and Price 1999 give "10课时  ￥ 1999".
                normals.add(new ItemNormalPackage(packageInf.CourseTitle, packageInf.CourseQuantity + "课时  ￥ " + packageInf.Price, packageInf.Price, 0));
            }
        }
    }
}
