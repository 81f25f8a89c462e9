/*
 * Shows a listening exercise as a web page inside a WebView built at startup and added to the
 * layout container, and lets the page look up words. The page's JavaScript calls translate on the
 * bridge object registered as "translation". The word goes to RequestTranslate, which answers
 * through showTranslation or translateErrs. showTranslation opens a popup and keeps the result in
 * mTranslation, and ticking the popup's checkbox reaches click, which posts the word and its
 * explanations to the server's CreateNewWords action. The WebView's timers and state follow the
 * activity's resume, pause and destroy callbacks.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.interfaces.UITranslate;
import com.syvotix.ieltsatoefl.model.ItemQuestionInReadListS;
import com.syvotix.ieltsatoefl.model.QuestionReadL;
import com.syvotix.ieltsatoefl.model.Translation;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.presenter.RequestTranslate;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.PopupWindowHelper;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.syvotix.ieltsatoefl.util.U_db;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 听力练习
 *
 */
public class PracticeListenWebActivity extends BaseWithTitle_A implements UITranslate {
    /**
     * WebView holding the exercise page; created in setData and set to null in onDestroy, which is
     * why onResume and onPause check it for null.
     */
    protected WebView Titlestim;
    /**
     * Key passed to U_Des.encipherPhone when setData enciphers the user id and exercise id for the
     * log line.
     */
    final  String desKey = "YOUR_DES_KEY";
    /**
     * Container found by R.id.ques that receives the WebView; set to null in onDestroy.
     */
    protected LinearLayout explain;
    protected WebSettings setting;
    /**
     * Questions filled by getQuestions; size and answers are set from this list, giving one answer
     * slot per question.
     */
    protected final ArrayList<ItemQuestionInReadListS> mItemQuestionInReadListSes
            = new ArrayList<>();
    protected int size;
    protected String[] answers;
    /**
     * Passage record returned by the first request in getQuestions; its ID keys the second
     * request.
     */
    protected QuestionReadL mQuestionReadL;
    Application applicatioon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        explain = (LinearLayout) findViewById(R.id.ques);
        applicatioon = getApplication();
        // setData adds the WebView to explain, so the lookup above must come first or addView
        // would run on null.
        setData();
    }

    private void setData() {
        // The WebView is built on the application context rather than the activity, and is added
        // to explain only at the end of this method, after loadUrl.
        Titlestim = new WebView(applicatioon);
        Titlestim.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setting = Titlestim.getSettings();
        // JavaScript must be on for the page to run and to reach the translation bridge.
        setting.setJavaScriptEnabled(true);
        setting.setDisplayZoomControls(false);
        // Each call the page makes lands in Translations.translate on this activity instance.
        Titlestim.addJavascriptInterface(new Translations(), "translation");   //html中的translation.translate
        Titlestim.setWebViewClient(new WebViewClient() {
            @Override
            @Deprecated
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d(url, "shouldOverrideUrlLoading:");
                boolean bool = true;
                // mailto:, geo: and tel: links are handed to another app through ACTION_VIEW and
                // the method returns true, so the WebView does not try to load them; if no app
                // handles the intent, ActivityNotFoundException is swallowed and the link is still
                // consumed. Any other URL gets the default WebViewClient answer.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    bool = super.shouldOverrideUrlLoading(view, url);
                }
                return bool;
            }

        });
        String UIDStr = U_Des.encipherPhone(String.valueOf(MyApp.uc_Uid),desKey);
        // The exercise id comes from the bundle under the key shown; getQuestions reads the same
        // key.
        String id = mBundle.getString("写作大题");
        String IDStr = U_Des.encipherPhone(id,desKey);
        U_Log.e(UIDStr + " : " +IDStr, "");

        // The page URL carries the user id and exercise id in plain form, e.g. uid 42 and id 7
        // give ...AppListening.htm?&UID=42&LID=7.
        String url = "http://www.pages.example/App/Assess/AppListening.htm?&UID=" + MyApp.uc_Uid + "&LID=" + id;
        Titlestim.loadUrl(url);
        Log.e("lsitnening url 与题目id",url + ":"+id);
        explain.addView(Titlestim);
    }

    /**
     * Fetches the passage for the bundle's exercise id, then its questions, in two chained
     * requests; the second starts only inside the first one's onSuccess because it needs data.ID.
     * An empty or failed reply at either step shows a toast and closes the activity.
     */
    private void getQuestions() {
        // Request time in seconds shifted by MyApp.TIMEfromServer, e.g. 1,000,500 ms with an
        // offset of 5 gives "1005". Auth is the upper-case MD5 of "VerifyType" followed by this
        // value and AuthTime is the same value enciphered, so both must be built from one s.
        String s = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        Requestt.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetIELTSReadingByID&Id=" + mBundle.getString("写作大题")
                + "&Auth=" + MD5.getMessageDigest(("VerifyType" + s).getBytes()).toUpperCase() +
                "&AuthTime=" + U_Des.enciphertime(s), new MyStringCallback<QuestionReadL>() {
            @Override
            protected void onNullData() {
                showToast(R.string.noquestion);
                finish();
            }

            @Override
            public void onSuccess(QuestionReadL data) {
                mQuestionReadL = data;
                String s = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
                Requestt.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetIELTSReadingQuestion&RID=" +
                        data.ID + "&Auth=" + MD5.getMessageDigest(("VerifyType" + s).getBytes()).toUpperCase() +
                        "&AuthTime=" + U_Des.enciphertime(s), new MyStringCallback<ItemQuestionInReadListS>() {
                    @Override
                    protected void onNullData() {
                        showToast(R.string.noquestion);
                        finish();
                    }

                    @Override
                    protected void onSuccesss(ArrayList<ItemQuestionInReadListS> datas) {
                        // addAll appends, so size counts every question received, and answers gets
                        // one null slot per question, e.g. 5 questions give a length-5 array.
                        mItemQuestionInReadListSes.addAll(datas);
                        size = mItemQuestionInReadListSes.size();
                        answers = new String[size];
                    }

                    @Override
                    protected void onErr() {
                        showToast(R.string.makeorderfailed);
                        finish();
                    }

                    @Override
                    public Class getType() {
                        return ItemQuestionInReadListS.class;
                    }
                });
            }

            @Override
            protected void onErr() {
                showToast(R.string.makeorderfailed);
                finish();
            }

            @Override
            public Class getType() {
                return QuestionReadL.class;
            }
        });
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_practiceread;
    }

    @Override
    protected void settitlebar() {
        title.setText(R.string.listenquestion);
    }



    @Override
    public void onDestroy() {
        // 释放清空消耗资源，关闭数据库什么的
        if (U_db.dbHelper != null) {
            // U_db.dbHelper is a static field, so this close affects every user of that helper,
            // not just this screen.
            U_db.dbHelper.close();
        }
        // 移除布局，释放清空webview
        explain.removeAllViews();
        if (Titlestim != null) {
            // The WebView is detached from explain before it is stopped and destroyed; nulling the
            // field lets the null checks in onResume and onPause skip it.
            Titlestim.stopLoading();
            Titlestim.removeAllViews();
            Titlestim.destroy();
            Titlestim = null;
        }
        explain = null;
        super.onDestroy();
    }


    class Translations {
        @JavascriptInterface
        public void translate(String word) {
            // Blank input such as "  " is ignored; spaces inside a phrase become %20, so "look up"
            // is sent as "look%20up". The reply comes back through showTranslation or
            // translateErrs.
            if (!TextUtils.isEmpty(word.trim())) {
                RequestTranslate.translate(word.replace(" ", "%20"), PracticeListenWebActivity.this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Titlestim != null) {
            // pauseTimers and resumeTimers act on every WebView in the process, not only this one,
            // so they are paired across onPause and onResume.
            Titlestim.resumeTimers();
            Titlestim.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Titlestim != null) {
            Titlestim.pauseTimers();
            Titlestim.onPause();
        }
    }


    @Override
    public void showTranslation(Translation translation) {
        showPopupWindow(translation);
        mTranslation = translation;
    }

    @Override
    public void translateErrs() {
        showToast(R.string.makeorderfailed);
    }

    private PopupWindowHelper popupWindowHelper;

    /**
     * Inflates a fresh popup for each translation. The key line is the query with the phonetic in
     * brackets, e.g. query "apple" with phonetic "ˈæpl" shows apple：[ˈæpl], or empty brackets with
     * no basic entry; the body joins the basic explanations and, on a new line, the web entries
     * when that list is not empty.
     */
    private void showPopupWindow(Translation translation) {
        View popView = LayoutInflater.from(this).inflate(R.layout.popupwindow_translate, null);
        popupWindowHelper = new PopupWindowHelper(popView);
        TextView key = (TextView) popView.findViewById(R.id.key);
        Translation.BasicBean basicBean = translation.basic;
        List<Translation.WebBean> webBeanList = new ArrayList<>();
        if (translation.web != null) {
            webBeanList.addAll(translation.web);
        }
        key.setText(translation.query + "：[" + (basicBean != null ? basicBean.phonetic : "") + "]");
        TextView translatio = (TextView) popView.findViewById(R.id.translation);
        translatio.setText(                               (basicBean != null ? "翻译:" + basicBean.explains : "") +
                (webBeanList.size() < 1 ? "" : "\n网络翻译:" + webBeanList.toString()));

        popupWindowHelper.showAtLocation(popView, Gravity.CENTER, 0, 0);
        storeOr = (CheckBox) popView.findViewById(R.id.storeOr);
        // The activity itself listens for taps on the checkbox.
        storeOr.setOnClickListener(this);
    }

    CheckBox storeOr;
    Translation mTranslation;

    /**
     * Handles the popup checkbox. It rebuilds the text from mTranslation, here without the line
     * break the popup uses; with neither a basic entry nor web entries the text is empty, so the
     * box is unchecked and a toast shown. Only a checked box sends CreateNewWords with Content and
     * Title; unchecking sends nothing.
     */
    @Override
    protected void click(View v) {
        super.click(v);
        switch (v.getId()) {
            case R.id.storeOr:
                List<Translation.WebBean> webBeanList = new ArrayList<>();
                if (mTranslation.web != null) {
                    webBeanList.addAll(mTranslation.web);
                }
                Translation.BasicBean basicBean = mTranslation.basic;
                String old = (basicBean != null ? "翻译:" + basicBean.explains : "") +
                        (webBeanList.size() > 0 ? "网络翻译:" + webBeanList.toString() : "");
                CheckBox cb = (CheckBox) v;
                if (TextUtils.isEmpty(old)) {
                    cb.setChecked(false);
                    showToast(getString(R.string.noTranslation));
                    return;
                }
                String s = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
                if (cb.isChecked()) {
                    String url = "http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=CreateNewWords&UID=" + MyApp.uc_Uid;
                    RequestParams params = new RequestParams();
                    params.put("Content", old);
                    params.put("Title", mTranslation.query);
                    // Same Auth/AuthTime scheme as the other requests, built from the s taken just
                    // above.
                    HttpUtil.post(url + "&Auth=" + MD5.getMessageDigest(("VerifyType" + s).getBytes()).toUpperCase()
                            + "&AuthTime=" + U_Des.enciphertime(s)
                            , params, new CallbackForasynchttp() {
                                @Override
                                protected void onNullData() {

                                }

                                @Override
                                protected void onSucceedString(String data) {
                                    showToast("操作成功");

                                }

                                // A failure, like the onMinusEight reply below, shows a toast and
                                // closes the popup; an empty reply does nothing and success leaves
                                // the popup open.
                                @Override
                                protected void onFailur() {
                                    showToast(R.string.makeorderfailed);
                                    popupWindowHelper.dismiss();
                                }

                                @Override
                                protected Class getType() {
                                    return null;
                                }
                                @Override
                                protected void onMinusEight() {
                                    showToast(getString(R.string.cannotagain));
                                   popupWindowHelper.dismiss();
                                }
                            });
                }
                break;
        }
    }
}
