/*
 * Home screen with a rotating banner fed by a server request and a one-column grid of five
 * category tiles. getBanners fills images and links in step, so each banner index matches the link
 * at the same index. Tapping a banner opens its link in an outside app. Tapping a tile opens the
 * list activity with that tile's Classification. getBannersSucceed records whether the last banner
 * request worked, and onStart and onHiddenChanged request the banners again only when it did not.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.activity.YTListActivity;
import com.syvotix.ieltsatoefl.lighter.adapter.GridAdapter;
import com.syvotix.ieltsatoefl.model.Bannerr;
import com.syvotix.ieltsatoefl.model.ItemText;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class YTFragment extends Base_F
{
    Banner banner;
    protected ArrayList<ItemText> gridDatas = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    GridLayoutManager mLayoutManager;
    GridAdapter mHomeAdapter;
    /**
     * Starts out true. It becomes false only on a minus-one or failure callback, which makes the
     * next onStart or onHiddenChanged call getBanners again.
     */
    boolean getBannersSucceed = true;
    /**
     * Holds the banner image URLs, kept index-aligned with links.
     */
    List<Object> images = new ArrayList<>();
    private List<String> links = new ArrayList<>();

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_yt;
    }

    public class GlideImageLoader extends ImageLoader
    {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView)
        {
            // FIT_XY stretches each image to fill its slot without keeping the aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context).load(path).into(imageView);
        }
    }

    private void getBanners()
    {
        String time = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        // Sends BannerType and Top as given. The Auth and AuthTime pair is derived from one time
        // string, the same way as in the app's other requests.
        HttpUtil.get("http://api.exam-service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=" +
                "YOUR_APP_KEY" +
                "&SafeVerity=" + "0" +
                "&action=" + "GetIeltsAPPBanner" +
                "&BannerType=" + 6 +
                "&Top=" + 4 +
                "&Auth=" + MD5.getMessageDigest(("VerifyType" + time).getBytes()).toUpperCase()
                + "&AuthTime=" + U_Des.enciphertime(time), new CallbackForasynchttp<Bannerr>()
        {

            @Override
            protected Class<Bannerr> getType()
            {
                return Bannerr.class;
            }

            @Override
            protected void onSuccesss(ArrayList<Bannerr> datas)
            {
                // Each item adds one entry to images and one to links, so the two lists stay
                // aligned. Entries are appended to whatever the lists already hold.
                getBannersSucceed = true;
                Bannerr item;
                int size = datas.size();
                for (int i = 0; i < size; i++)
                {
                    item = datas.get(i);
                    images.add(item.ImageUrl);
                    links.add(item.LinkUrl);
                }
                // Sets the images and the loader before start, so the banner renders with Glide.
                banner.setImages(images).setImageLoader(new GlideImageLoader()).start();
            }

            @Override
            protected void onMinusOne()
            {
                // A minus-one response triggers a retry like a failure does, but shows no toast.
                getBannersSucceed = false;
            }

            @Override
            protected void onFailur()
            {
                getBannersSucceed = false;
                showToast(R.string.makeorderfailed);
            }

            @Override
            protected void onNullData()
            {
                // Empty data counts as success, so no retry follows.
                getBannersSucceed = true;
            }


        });
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Runs on both hiding and showing. It calls getBanners only while the last attempt is
        // marked as failed.
        if (!getBannersSucceed)
        {
            getBanners();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState)
    {
        banner = f(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.ZoomOutSlide);

        getBanners();

        //设置自定义banner点击事件
        banner.setOnBannerListener(new OnBannerListener()
        {
            @Override
            public void OnBannerClick(int i)
            {
                // links stays empty until a successful response arrives, so taps before that do
                // nothing. A non-empty path is opened with ACTION_VIEW, and any exception from
                // startActivity shows a toast instead.
                if (!links.isEmpty())
                {
                    String path = links.get(i);
                    if (!TextUtils.isEmpty(path))
                    {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(path);
                        intent.setData(content_url);
                        try
                        {
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            showToast("抱歉，暂无可打开的程序~");
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        mRecyclerView = f(R.id.recyclerView);
        // A span count of 1 lays the grid out as a single column.
        mLayoutManager = new GridLayoutManager(mActivity, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setVerticalScrollBarEnabled(false);//隐藏垂直滚动条
        resetGridData();
        mHomeAdapter = new GridAdapter(R.layout.text_drawabletops, gridDatas);
        mRecyclerView.setHasFixedSize(true);
        // One bundle is reused across taps. Each tap overwrites Classification before the bundle
        // is passed on.
        final Bundle mBundle = new Bundle();
        // The tile at position p sends Classifications[p]. For example, the third tile (position
        // 2) sends 3. The five values line up with the five tiles from resetGridData.
        final int[] Classifications=new int[]{1,2,3,4,5};
        mHomeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                mBundle.putInt("Classification", Classifications[position]);
                toAWithBundle(toSomePracticeQuestionsA(), mBundle);
            }
        });
        mRecyclerView.setAdapter(mHomeAdapter);
    }

    /**
     * Subclasses can override this to open a different activity from the tiles.
     */
    protected Class<? extends Activity> toSomePracticeQuestionsA()
    {
        return YTListActivity.class;
    }

    @Override
    public void onStart()
    {
        if (!getBannersSucceed)
        {
            getBanners();
        }
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }

    @Override
    protected void clickk(View view)
    {

    }

    /**
     * Appends tiles without clearing the list. The order here decides which Classification each
     * tile sends.
     */
    protected void resetGridData()
    {
        gridDatas.add(new ItemText("口语攻略", R.mipmap.classification1, 0, 0, 0));
        gridDatas.add(new ItemText("听力攻略", R.mipmap.classification2, 0, 0, 0));
        gridDatas.add(new ItemText("阅读攻略", R.mipmap.classification3, 0, 0, 0));
        gridDatas.add(new ItemText("写作攻略", R.mipmap.classification4, 0, 0, 0));
        gridDatas.add(new ItemText("考试指南", R.mipmap.classification5, 0, 0, 0));

    }
}
