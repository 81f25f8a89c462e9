/*
 * Looks up words from the reading page. loadTitle registers a JavaScript bridge and loads the
 * passage. The page calls translate with a word, and RequestTranslate answers through this
 * fragment's UITranslate methods. showTranslation opens a popup and keeps the result in
 * mTranslation. Ticking the popup's checkbox rebuilds the same text and posts it as a new word,
 * signed with Auth and AuthTime taken from the server-adjusted clock.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.interfaces.UITranslate;
import com.syvotix.ieltsatoefl.model.Translation;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.presenter.RequestTranslate;
import com.syvotix.ieltsatoefl.util.PopupWindowHelper;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读原文: TitleFragmentRead's web view on the passage page of readActivity.Rid, whose words can be looked up through the
 * "translation" bridge and saved to the word book.
 */
public class OriginalFragmentRead extends TitleFragmentRead implements UITranslate
{
    @Override
    void loadTitle()
    {
        // The interface is added before loadUrl so the object exists when the page's scripts run.
        wv.addJavascriptInterface(new Translations(), "translation");
        wv.loadUrl("http://www.pages.example/App/Assess/AppReading.htm?&UID=" + MyApp.uc_Uid + "&RID=" + readActivity.Rid);
    }

    class Translations
    {
        /**
         * Called by page JavaScript on a WebView thread, not the UI thread. Only public methods
         * carrying this annotation are exposed.
         */
        @JavascriptInterface
        public void translate(String word)
        {
            // Empty or whitespace-only selections send no request.
            if (!TextUtils.isEmpty(word.trim()))
            {
                // Spaces are escaped so a phrase survives in the request URL, for example "look
                // up" becomes "look%20up".
                RequestTranslate.translate(word.replace(" ", "%20"), OriginalFragmentRead.this);
            }
        }
    }

    @Override
    public void showTranslation(Translation translation)
    {
        showPopupWindow(translation);
    }

    @Override
    public void translateErrs()
    {
        showToast(R.string.makeorderfailed);
    }

    /**
     * These hold the latest popup and result. clickk reads mTranslation when the checkbox is
     * tapped.
     */
    CheckBox storeOr;
    Translation mTranslation;
    private PopupWindowHelper popupWindowHelper;

    private void showPopupWindow(Translation translation)
    {
        mTranslation = translation;
        // Each lookup inflates a fresh popup and helper, replacing the previous ones.
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_translate, null);
        popupWindowHelper = new PopupWindowHelper(popView);
        TextView key = (TextView) popView.findViewById(R.id.key);
        Translation.BasicBean basicBean = translation.basic;
        List<Translation.WebBean> webBeanList = new ArrayList<>();
        if (translation.web != null)
        {
            webBeanList.addAll(translation.web);
        }
        // Example: query "apple" with no basic part shows "apple:".
        key.setText(translation.query + ":" + (basicBean != null ? basicBean.phonetic : ""));
        TextView translatio = (TextView) popView.findViewById(R.id.translation);
        // Either part may be empty. The web part uses the list's toString, so its look depends on
        // WebBean.toString.
        translatio.setText((basicBean != null ? "翻译:" + basicBean.explains : "") +
                (webBeanList.size() < 1 ? "" : "\n网络翻译:" + webBeanList.toString()));
        popupWindowHelper.showAtLocation(popView, Gravity.CENTER, 0, 0);
        storeOr = (CheckBox) popView.findViewById(R.id.storeOr);
        // The fragment is the listener, so the tap reaches clickk through Base_F.onClick.
        storeOr.setOnClickListener(this);
    }

    @Override
    protected void clickk(View v)
    {
        switch (v.getId())
        {
            case R.id.storeOr:
                // Rebuilt with the same expression as the popup body, so the saved content matches
                // what was shown.
                List<Translation.WebBean> webBeanList = new ArrayList<>();
                if (mTranslation.web != null)
                {
                    webBeanList.addAll(mTranslation.web);
                }
                Translation.BasicBean basicBean = mTranslation.basic;
                String old = (basicBean != null ? "翻译:" + basicBean.explains : "") +
                        (webBeanList.size() < 1 ? "" : "\n网络翻译:" + webBeanList.toString());
                CheckBox cb = (CheckBox) v;
                // With neither part present there is nothing to save: the box is unticked and no
                // request is sent.
                if (TextUtils.isEmpty(old))
                {
                    cb.setChecked(false);
                    showToast(getString(R.string.noTranslation));
                    return;
                }
                // Seconds since the epoch shifted by the server offset. For example, a device time
                // of 1000 s and TIMEfromServer 5 give "1005".
                String s = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
                // Only ticking sends a request; unticking changes nothing on the server.
                if (cb.isChecked())
                {
                    String url = "http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=CreateNewWords&UID=" + MyApp.uc_Uid;
                    RequestParams params = new RequestParams();
                    params.put("Content", old);
                    params.put("Title", mTranslation.query);
                    // Auth is the upper-cased MD5 of "VerifyType" plus s, and AuthTime is s passed
                    // through U_Des.enciphertime.
                    HttpUtil.post(url + "&Auth=" + MD5.getMessageDigest(("VerifyType" + s).getBytes()).toUpperCase()
                            + "&AuthTime=" + U_Des.enciphertime(s)
                            , params, new CallbackForasynchttp<String>()
                            {
                                @Override
                                protected void onNullData()
                                {

                                }

                                @Override
                                protected void onSucceedString(String data)
                                {
                                    showToast("操作成功");
                                }

                                @Override
                                protected void onFailur()
                                {
                                    showToast(R.string.makeorderfailed);
                                    popupWindowHelper.dismiss();
                                }

                                @Override
                                protected Class<String> getType()
                                {
                                    return String.class;
                                }

                                @Override
                                protected void onMinusEight()
                                {
                                    showToast(getString(R.string.cannotagain));
                                    popupWindowHelper.dismiss();
                                }
                            });
                }
                break;
        }
    }
}
