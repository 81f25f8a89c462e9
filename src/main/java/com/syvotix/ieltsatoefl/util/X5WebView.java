/*
 * WebView on the Tencent X5 engine, set up in its constructor for script pages that use DOM
 * storage, databases and local files.
 */
package com.syvotix.ieltsatoefl.util;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * X5内核的WebView，页面（听力、阅读的答题和查看答案页）要用到脚本和本地存储
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(false);
        // Pages are always loaded from the network, not from the cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
