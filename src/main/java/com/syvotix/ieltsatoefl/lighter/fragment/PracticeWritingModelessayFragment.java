/*
 * Shows the model essay of the current writing question in a WebView. afterCreate builds the
 * WebView from the application context and adds it to the stim container. It also sets a client
 * that sends mailto, geo and tel links to system apps and keeps other links in the view, then
 * loads the essay HTML taken from the hosting PracticeWritingLActivity. onResume and onPause
 * resume and pause the WebView with the fragment, and onDestroy stops, destroys and detaches it.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeWritingLActivity;
import com.syvotix.ieltsatoefl.model.Essay;
import com.syvotix.ieltsatoefl.util.U_HtmlFormat;

/**
 * 范文
 */

public class PracticeWritingModelessayFragment extends Base_F {

    FrameLayout explain;
    WebView wv;
    WebSettings setting;
    Essay mEssay;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_practicewriting_modelessay;
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState) {
        explain = (FrameLayout) rootView.findViewById(R.id.stim);
        // Built from the application context rather than the activity, and added to the container
        // in code instead of the layout.
        wv = new WebView(getActivity().getApplication());
        wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setting = wv.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAppCacheEnabled(true);
        // Cached content is used when available, and the network only otherwise.
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        setting.setLoadWithOverviewMode(true);
        setting.setBuiltInZoomControls(true);
        setting.setSupportZoom(true);//支持缩放
        setting.setDisplayZoomControls(false);
        wv.requestFocus();
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);//滚轮风格
        explain.addView(wv);

        wv.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            //mailto、geo、tel 链接交给系统 Intent 处理
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    wv.loadUrl(url);
                    Log.d(url, "shouldOverrideUrlLoading:");
                    return false;
                }
            }
        });
        getQuestion();
    }

    private void getQuestion() {
        // The host must be PracticeWritingLActivity, otherwise this cast throws.
        mEssay = ((PracticeWritingLActivity) getActivity()).mQuestionListeningL;
        if (null != mEssay) {
            String titlestem = mEssay.ModelEssay;
            if (!TextUtils.isEmpty(titlestem)) {
                // The essay HTML is reformatted by U_HtmlFormat, then loaded as UTF-8 text with no
                // base URL.
                wv.loadData(U_HtmlFormat.getNewContent(titlestem), "text/html; charset=utf-8", null);
                return;
            }
        }
        // Reached when there is no essay object or its ModelEssay text is empty.
        showToast("范文暂时不存在，可以先看看其它题的范文");
    }

    @Override
    protected void clickk(View view) {

    }

    @Override
    public void onResume() {
        if (wv != null) {
            wv.onResume();
            // pauseTimers() in onPause is global, so resume the timers again
            wv.resumeTimers();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wv != null) {
            wv.onPause();
            wv.pauseTimers();

        }
    }

    @Override
    public void onDestroy() {
        // Loading stops and child views are removed before destroy. The container is then emptied
        // and both references cleared, so nothing keeps the destroyed view.
        wv.stopLoading();
        wv.removeAllViews();
        wv.destroy();
        wv = null;
        explain.removeAllViews();
        explain = null;
        super.onDestroy();
    }


}
