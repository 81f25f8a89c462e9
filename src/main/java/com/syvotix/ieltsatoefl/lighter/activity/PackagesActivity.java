/*
 * Shows the package purchase screen with two lists: a vertical list of writing and speaking
 * packages fetched from the server, and a two-column grid of four fixed entries built locally.
 * Both adapters wrap the activity's own lists, so filling those lists and then calling
 * notifyDataSetChanged is how data reaches the screen. Tapping a fetched package opens
 * PackageTopayDetailActivity with that package and the response's description. Tapping a grid
 * entry opens PackageListAcitvity with a classification from 1 to 4. Both taps also log a
 * "packages" analytics event.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.adapter.ExcellentPackageAdapter;
import com.syvotix.ieltsatoefl.model.ItemexcellentPackageentrance;
import com.syvotix.ieltsatoefl.model.PackageInf;
import com.syvotix.ieltsatoefl.model.TigPackages;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 套餐  介绍
 */
public class PackagesActivity extends Base_A {

    RecyclerView mRecyclerViewWriting, mRecyclerViewExcellent;
    LinearLayoutManager mLayoutManager;
    GridLayoutManager mGridLayoutManager;
    BaseQuickAdapter mWritingPackageAdapter, mExcellentPackageAdapter;
    ImageView introductionpkg;
    /**
     * Filled from the server response in setWritings and passed as "LID" when a writing package is
     * opened, so it stays null until a request succeeds.
     */
    String description;
    final ArrayList<ItemexcellentPackageentrance> excellents = new ArrayList<>();
    final ArrayList<PackageInf> writings = new ArrayList<>();
    ViewGroup containerritingpcg;
    /**
     * type is the package type sent to the server. combinedType remembers the value 56 while the
     * two-step load runs; with the default 6, only one request is made.
     */
    int type = 6, combinedType;

    @Override
    protected void click(View v) {
        // Only the back view's id is handled here; it is the view passed to initListeners at the
        // end of onCreate.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);
        introductionpkg = f(R.id.introductionpkg);

        //5.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // From 5.0 on, the layout extends under a transparent status bar; from 4.4 up to 5.0,
            // the translucent-status flag below is used instead, and older versions keep the
            // default bar.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        //4.4到5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        ((TextView) findViewById(R.id.title)).setText(R.string.buypackage);
        mRecyclerViewWriting = (RecyclerView) findViewById(R.id.normalPackeges);
        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerViewExcellent = (RecyclerView) findViewById(R.id.excellentPackeges);
        mGridLayoutManager = new GridLayoutManager(this, 2);

        mRecyclerViewWriting.setLayoutManager(mLayoutManager);
        mRecyclerViewExcellent.setLayoutManager(mGridLayoutManager);
        // Both lists must exist before the adapters below are built around them; the writing list
        // is filled later by the request callback.
        setWritings();
        setExcellences();
        mWritingPackageAdapter = new BaseQuickAdapter<PackageInf, BaseViewHolder>(R.layout.itemwritingspackage, writings) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, PackageInf packageInf) {
                baseViewHolder.setText(R.id.name, packageInf.CourseTitle).setText(R.id.classtimes, packageInf.CourseQuantity + "课时").setText(R.id.price, "￥ " + packageInf.Price);
            }
        };
        mWritingPackageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes writings directly, because the adapter was built over that
                // same list instance.
                mBundle.putParcelable("套餐", writings.get(position));
                mBundle.putString("LID", description);
                toAWithBundle(PackageTopayDetailActivity.class);
                Map<String, String> map_ = new HashMap<>();
                map_.put("type", "clickWritingPackageItem");
                MobclickAgent.onEvent(PackagesActivity.this, "packages", map_);
            }
        });
        mExcellentPackageAdapter = new ExcellentPackageAdapter(R.layout.itemexcellentpackage, excellents);
        // This local array hides the type field. A grid position maps to a classification:
        // position 0 sends 1 and position 3 sends 4. The order matches the four entries added in
        // setExcellences, so a fifth entry would need a fifth value here.
        final int[] type = {1, 2, 3, 4};
        mExcellentPackageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mBundle.putInt("Classification", type[position]);
                toAWithBundle(PackageListAcitvity.class);
                Map<String, String> map_ = new HashMap<>();
                map_.put("type", "clickExcellentPackageItem");
                MobclickAgent.onEvent(PackagesActivity.this, "packages", map_);
            }
        });
        mRecyclerViewWriting.setAdapter(mWritingPackageAdapter);
        mRecyclerViewExcellent.setAdapter(mExcellentPackageAdapter);


        initListeners(findViewById(R.id.back));
    }


    /**
     * 看下用户是购买过
     */
    private void getWringtingBoughtOr() {
        HttpUtil.get("http://service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=", new CallbackForasynchttp() {
            @Override
            protected void onFailur() {
                // A failed request shows the make-order-failed toast; null data is ignored.
                PackagesActivity.this.showToast(R.string.makeorderfailed);
            }

            @Override
            protected void onNullData() {

            }

        });
    }

    /*写作口语套餐*/
    private void setWritings() {
        // The progress dialog shown here is dismissed on null data, on error, or after the last
        // request succeeds. In the two-step case it stays open across both requests.
        U_Dialog.showProgress(this, true);
        // type 56 loads type 5 first, then type 6 in a second request
        if (type == 56) {
            combinedType = type;
            type = 5;
        }
        Requestt.post("http://service.example/ECI/waijiao/Waijiao_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetTIGPackage&type=" + type, new MyStringCallback<TigPackages>() {

            @Override
            protected void onNullData() {
                U_Dialog.dismissProgress();
            }

            @Override
            public void onSuccess(TigPackages data) {
                description = data.description;
                // The groups are appended in a fixed order: Examiner, Professor, Professional,
                // Famous. A null or empty group is skipped. Results accumulate in writings and are
                // never cleared.
                if (null != data.packageData.Examiner && !data.packageData.Examiner.isEmpty()) {
                    writings.addAll(data.packageData.Examiner);
                }
                if (null != data.packageData.Professor && !data.packageData.Professor.isEmpty()) {
                    writings.addAll(data.packageData.Professor);
                }
                if (null != data.packageData.Professional && !data.packageData.Professional.isEmpty()) {
                    writings.addAll(data.packageData.Professional);
                }
                if (null != data.packageData.Famous && !data.packageData.Famous.isEmpty()) {
                    writings.addAll(data.packageData.Famous);
                }
                if (combinedType == 56) {
                    type++;
                    combinedType = 0;
                    setWritings();
                } else {
                    // If every group was empty after the final request, the list view is hidden
                    // rather than left blank.
                    if (!writings.isEmpty()) {
                        mWritingPackageAdapter.notifyDataSetChanged();
                    } else {
                        mRecyclerViewWriting.setVisibility(View.GONE);
                    }
                    U_Dialog.dismissProgress();
                }
            }

            @Override
            public Class getType() {
                return TigPackages.class;
            }

            @Override
            protected void onErr() {
                U_Dialog.dismissProgress();
            }
        });
    }

    private void setExcellences() {
        // Exactly four entries are added, which must match the four classifications in onCreate's
        // local type array.
        excellents.add(new ItemexcellentPackageentrance("高分强化单项课程", " ", " ", R.drawable.national1));
        excellents.add(new ItemexcellentPackageentrance("综合套餐", " ", " ", R.drawable.national2));
        excellents.add(new ItemexcellentPackageentrance("考前冲刺单项课程", "", "", R.drawable.national3));
        excellents.add(new ItemexcellentPackageentrance("G类雅思单项课程", " ", " ", R.drawable.national4));
    }

}
