/*
 * Shows the reading passage for the host ReadActivity in a WebView built in code. getLayoutId
 * stores the activity, and afterCreate configures the WebView and adds it to the container.
 * loadTitle then loads the subject page using the user ID and the activity's Rid. onDestroyView
 * detaches and destroys the WebView when the fragment's view goes away.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.activity.ReadActivity;

public class TitleFragmentRead extends Base_F
{
    ViewGroup containerwebview;
    WebView wv;
    WebSettings setting;
    ReadActivity readActivity;

    @Override
    protected int getLayoutId()
    {
        // getLayoutId runs before afterCreate, so readActivity is already set when loadTitle reads
        // Rid. The cast throws if the fragment is hosted by any other activity.
        readActivity = (ReadActivity) mActivity;
        return R.layout.fragment_title;
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState)
    {
        containerwebview = f(R.id.containerwebview);
        //网页
        wv = new WebView(getActivity().getApplication());
        wv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        setting = wv.getSettings();
        setting.setJavaScriptEnabled(true); // 打开javascript支持

        // setMixedContentMode exists only from Lollipop, so this call is skipped on older
        // versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // TEXT_AUTOSIZING is used from KitKat onward; earlier versions fall back to the NORMAL
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);// 网页自适应
        }
        else
        {
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        setting.setLoadWithOverviewMode(true);
        setting.setAppCacheEnabled(true);
        // Uses a cached copy whenever one exists, even a stale one, and goes to the network only
        // when nothing is cached.
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        setting.setBuiltInZoomControls(true);// 控制页面比例
        setting.setSupportZoom(true);// 该类的实例是否用于设置支持变焦
        setting.setDisplayZoomControls(false);// 不显示webview缩放按钮
        wv.requestFocus();// 获得触摸焦点
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条覆盖
        wv.setWebViewClient(new WebViewClient()
        {
            @Deprecated
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // The URL is passed as the log tag, and the message is a fixed string.
                Log.d(url, "shouldOverrideUrlLoading:");
                boolean flag;
                //强制系统级别应用用外部应用引导
                if (url.startsWith("mailto:") || url.startsWith("geo:")
                        || url.startsWith("tel:"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                    }
                    flag = true;
                }
                else
                {
                    // Any other URL gets the default WebViewClient behaviour.
                    flag = super.shouldOverrideUrlLoading(view, url);
                }
                return flag;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Any SSL error cancels the load instead of proceeding with it.
                handler.cancel();
            }

        });
        containerwebview.addView(wv);
        loadTitle();
    }

    @Override
    public void onDestroyView()
    {
        // Detaches the WebView from its parent before destroying it, then lets the base class
        // finish tearing down the view.
        containerwebview.removeAllViews();
        wv.destroy();
        super.onDestroyView();
    }

    @Override
    protected void clickk(View view)
    {

    }


    void loadTitle()
    {
        wv.loadUrl("http://www.practice-site.example/APP/Assess/AppReadSubject.htm?&UID=" + MyApp.uc_Uid + "&RID=" + readActivity.Rid);
    }
}
