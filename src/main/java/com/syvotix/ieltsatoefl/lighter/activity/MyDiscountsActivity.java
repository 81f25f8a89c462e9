/*
 * Shows the user's prize records on three swipeable pages: unused, used and expired. initView
 * inflates one RecyclerView per page and AwardViewPagerAdapter serves them. classifyDataList sorts
 * a GetRewardRecordBean's LuckDrawPrizeList by State, and by whether CreateTime plus
 * TermOfValidity days has passed, then gives each page an AwardRecyclerViewAdapter. The titles
 * order in the pager adapter must match the mRecyclerViews indices used there.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.GetRewardRecordBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠
 */
public class MyDiscountsActivity extends BaseWithTitle_A {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * The three pager pages in tab order; the pager adapter adds and removes these exact view
     * objects.
     */
    ArrayList<View> mViewList = new ArrayList<>();
    private RecyclerView[] mRecyclerViews = new RecyclerView[3];
    private List<GetRewardRecordBean.LuckDrawPrizeListBean> allDataList = new ArrayList<>();
    private List<GetRewardRecordBean.LuckDrawPrizeListBean> unusedDataList = new ArrayList<>();
    private List<GetRewardRecordBean.LuckDrawPrizeListBean> usedDataList = new ArrayList<>();
    private List<GetRewardRecordBean.LuckDrawPrizeListBean> expiredDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_my_discounts;
    }

    @Override
    protected void settitlebar() {
        title.setText("我的优惠");

    }

    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Tab labels come from getPageTitle of the adapter set on the pager.
        mTabLayout.setupWithViewPager(mViewPager);//使其关联起来
        mViewPager.setAdapter(new AwardViewPagerAdapter());
        // Indices 0, 1 and 2 become the unused, used and expired pages, matching the titles order.
        for (int i = 0; i < 3; i++) {
            mRecyclerViews[i] = (RecyclerView) LayoutInflater.from(this).inflate(R.layout.item_recyclerview_award, null);
            mRecyclerViews[i].setLayoutManager(new LinearLayoutManager(this));
            mViewList.add(mRecyclerViews[i]);
        }
    }

    /**
     * 拆分奖品列表
     *
     * @param data
     */
    private void classifyDataList(GetRewardRecordBean data) {
        // The three split lists are appended to and never cleared here, so a second call adds each
        // prize again.
        allDataList = data.LuckDrawPrizeList;
        SimpleDateFormat parseDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            for (int i = 0; i < allDataList.size(); i++) {
                GetRewardRecordBean.LuckDrawPrizeListBean bean = allDataList.get(i);
                // State 1 is treated as used whatever the date; every other state is judged by its
                // expiry time.
                if (bean.State == 1) {//已使用
                    usedDataList.add(bean);
                } else {//抽到未使用或已过期
                    // 24L keeps the arithmetic in long: 30 days is 2,592,000,000 ms, above the int
                    // maximum. For example, TermOfValidity 7 adds 604,800,000 ms to the parsed
                    // CreateTime.
                    long expiredTime = parseDateFormat.parse(bean.CreateTime).getTime() + bean.TermOfValidity * 24L * 60 * 60 * 1000;
                    // Only a strictly earlier expiry counts as expired; a prize that expires at
                    // this very millisecond is still unused.
                    if (expiredTime < System.currentTimeMillis()) {
                        expiredDataList.add(bean);
                    } else {
                        unusedDataList.add(bean);
                    }
                }
            }
            // Adapters are set only if every CreateTime parses. One ParseException skips all
            // three, so the pages get no adapters, while the lists keep whatever was sorted before
            // the failure.
            mRecyclerViews[0].setAdapter(new AwardRecyclerViewAdapter(this, unusedDataList));
            mRecyclerViews[1].setAdapter(new AwardRecyclerViewAdapter(this, usedDataList));
            mRecyclerViews[2].setAdapter(new AwardRecyclerViewAdapter(this, expiredDataList));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one prize list to item_my_discounts rows; it keeps the caller's list by reference, so
     * later changes to that list show up in getItemCount.
     */
    private class AwardRecyclerViewAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private List<GetRewardRecordBean.LuckDrawPrizeListBean> mList = new ArrayList<>();

        public AwardRecyclerViewAdapter(Context context, List<GetRewardRecordBean.LuckDrawPrizeListBean> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_my_discounts, parent, false
                    );
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyHolder homeViewHolder = (MyHolder) holder;
            // Each row receives its prize through MyHolder.setData.
            homeViewHolder.setData(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        private class MyHolder extends RecyclerView.ViewHolder {

            public MyHolder(View itemView) {
                super(itemView);
            }

            public void setData(GetRewardRecordBean.LuckDrawPrizeListBean bean) {

            }
        }
    }

    private class AwardViewPagerAdapter extends PagerAdapter {
        int[] titles = {R.string.unused, R.string.used, R.string.expired};

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, because instantiateItem returns the page view itself
            // as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds a prebuilt page instead of inflating one, so positions must stay within the
            // three entries of mViewList.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in mViewList, and instantiateItem adds it again
            // when the page comes back.
            container.removeView(mViewList.get(position));
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
