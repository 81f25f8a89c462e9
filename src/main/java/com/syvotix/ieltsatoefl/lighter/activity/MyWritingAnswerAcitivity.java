/*
 * Shows a writing answer in one of two modes chosen from the launch bundle: HTML correction
 * results in a WebView built at runtime, or a plain-text answer. When an LID record id is present,
 * the title-bar toggle reveals controls for rewriting by typing or by photo. For a photo, the
 * camera writes to a file whose path is kept in mCurrentPhotoPath. After the user confirms in
 * onActivityResult, submit uploads that file as ContentType 2 to the update action. The WebView is
 * paused, resumed and destroyed along with the activity.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.util.U_HtmlFormat;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.loopj.android.http.RequestParams;

import java.io.File;

public class MyWritingAnswerAcitivity extends BaseWithTitle_A {

    TextView mywritinganswer;
    TextView mywirtinganswerphote;
    ViewGroup scroll;
    FrameLayout web;
    int type;
    /**
     * Record id read from "LID" in settitlebar and sent as WCID when a photo is uploaded.
     */
    String widFromwritingrecord;

    /**
     * The rewrite controls show while the toggle is checked and are removed from the layout
     * otherwise.
     */
    private void showToupdateWritingRecord() {
        if (other.isChecked()) {
            writingcontainer.setVisibility(View.VISIBLE);
        } else {
            writingcontainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void click(View v) {
        super.click(v);
        switch (v.getId()) {
            case R.id.startPractic:
                // With EXTRA_OUTPUT set, the camera writes the full image to that URI instead of
                // returning it in the result intent.
                Intent toTakePic = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    File file = createImageFile();
                    if (file != null) {
                        Uri uri;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            uri = Uri.fromFile(file);
                        } else {
                            uri = FileProvider.getUriForFile(this
                                    , "com.syvotix" +
                                            ".fileprovider", file);
                        }
                        toTakePic.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        try {
                            // Request code 0 is the one onActivityResult checks before offering
                            // the upload.
                            startActivityForResult(toTakePic, 0);
                        } catch (Exception e) {
                            showToast(getString(R.string.cameraerr));
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    showToast("系统出错啦");
                    e.printStackTrace();
                }
                break;
            case R.id.inputDirec:
                Bundle bundle = new Bundle();
                bundle.putString("LID", widFromwritingrecord);
                toAWithBundle(InputWritingActivity.class);
                break;
        }
    }


    @Override
    protected void otherClick() {
        showToupdateWritingRecord();
    }

    ViewGroup startPracticebyphotograp;
    ViewGroup startPracticebyinpu;
    ViewGroup writingcontainer;

    @Override
    protected int getLayout() {
        return R.layout.activity_mywritinganswer;
    }

    @Override
    protected void settitlebar() {
        // An empty or missing LID disables the toggle, so the rewrite controls cannot appear
        // without a record to update.
        widFromwritingrecord = mBundle.getString("LID");
        if (!TextUtils.isEmpty(widFromwritingrecord)) {
            other.setText(R.string.rewrite);
        } else {
            other.setEnabled(false);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mywritinganswer = (TextView) findViewById(R.id.mywritingaswer);

        startPracticebyinpu = f(R.id.inputDirec);
        startPracticebyphotograp = f(R.id.startPractic);
        initListeners(startPracticebyinpu, startPracticebyphotograp);
        mywirtinganswerphote = f(R.id.corecting);
        writingcontainer = f(R.id.writingcontainer);
        scroll = f(R.id.scrollView);
        web = f(R.id.correctcontent);
        // A non-empty "myinputanswer" selects the correction view; otherwise "photewritinganswer"
        // is shown as plain text.
        String answer = mBundle.getString("myinputanswer", "");
        if (!TextUtils.isEmpty(answer)) {
            title.setText("批改结果");
            scroll.setVisibility(View.GONE);
            // Built with the application context and added to the correctcontent frame, so
            // onDestroy has to detach and destroy it.
            wv = new WebView(getApplication());
            ViewGroup.LayoutParams viewparm = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            wv.setLayoutParams(viewparm);
            setting = wv.getSettings();
            setting.setJavaScriptEnabled(true);
            setting.setSupportZoom(false);
            setting.setLoadWithOverviewMode(true);
            setting.setAppCacheEnabled(true);
            // Cached copies are used whenever they exist, even expired ones, before the network is
            // tried.
            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            setting.setBuiltInZoomControls(true);
            setting.setDisplayZoomControls(false);
            wv.requestFocus();
            wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            web.addView(wv);
            wv.removeJavascriptInterface("accessibilityTraversal");
            wv.removeJavascriptInterface("accessibility");
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean b;
                    Log.d(url, "shouldOverrideUrlLoading:");
                    // mail, map and phone links are handed to other apps
                    if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                        b = true;
                    } else {
                        // Other URLs take the default handling, which returns false, so the
                        // WebView loads them itself.
                        b = super.shouldOverrideUrlLoading(view, url);
                    }
                    return b;
                }
            });
            // The answer goes through U_HtmlFormat.getNewContent and is loaded as UTF-8 HTML with
            // no base URL.
            wv.loadData(U_HtmlFormat.getNewContent(answer), "text/html; charset=utf-8", null);
        } else {
            // Text mode hides the web frame and the correction label.
            web.setVisibility(View.GONE);
            title.setText(R.string.myanswer);
            answer = mBundle.getString("photewritinganswer", "");
            mywirtinganswerphote.setVisibility(View.GONE);
            try {
                mywritinganswer.setText(answer);
            } catch (Exception e) {
                U_Log.e(e);
            }
        }

    }


    WebView wv;
    WebSettings setting;

    @Override
    public void onResume() {
        super.onResume();
        // wv exists only in correction mode, hence the null checks; pauseTimers and resumeTimers
        // act on all WebViews in the process, not only this one.
        if (wv != null) {
            wv.onResume();
            wv.resumeTimers();
        }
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
        // The WebView is taken out of its parent before destroy, so it is not destroyed while
        // still attached.
        web.removeAllViews();
        if (wv != null) {
            wv.stopLoading();
            wv.removeAllViews();
            wv.destroy();
            wv = null;
        }
        web = null;
        super.onDestroy();
    }

    public String mCurrentPhotoPath;

    /**
     * Only builds a path and does not create the file. The folder is the external storage root
     * when it is mounted, otherwise the private "writing" directory. A call at 1234 ms yields
     * writing1234.jpg, and the path is kept for submit.
     */
    public File createImageFile() {
        File mediaStorageDir = new File(
                (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) ? Environment
                        .getExternalStorageDirectory() : getDir("writing", MODE_PRIVATE),
                "writing" + System.currentTimeMillis() + ".jpg");
        mCurrentPhotoPath = mediaStorageDir.getAbsolutePath();
        return mediaStorageDir;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // A cancelled capture is ignored; only a RESULT_OK photo leads to the confirm
                // dialog that calls submit.
                if (resultCode != RESULT_OK) break;
                U_Dialog.showAlert(this, null, new int[]{R.string.wrtingcoreect, R.string.suresubmitor, android.R.string.ok, android.R.string.cancel}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        U_Dialog.dismissAlert();
                    }
                }).show();
                break;

        }
        // Checked apart from the switch: request 1000 finishes this screen only when a result
        // intent came back.
        if (requestCode == 1000 && data != null) {
            finish();
        }
    }

    private void submit() {
        RequestParams param = new RequestParams();
        try {
            // A null path makes new File throw, and a missing file makes put throw. Both are
            // caught: a toast is shown, the path is cleared and nothing is uploaded.
            File myFile = new File(mCurrentPhotoPath);
            param.put("loadImg", myFile);
        } catch (Exception e) {
            showToast("没有答案图片哦~");
            mCurrentPhotoPath = null;
            e.printStackTrace();
            return;
        }
        // The progress dialog opens only after the file is attached; dismissProgress closes it.
        U_Dialog.showProgress(this, true);
        param.put("UID", MyApp.uc_Uid);
        param.put("WCID", widFromwritingrecord);
        param.put("ContentType", 2);
        param.put("FileName", "loadImg");
        // Same signature as typed submissions: offset epoch seconds as text, enciphered for
        // AuthTime and hashed after "VerifyType" for Auth.
        String s = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        param.put("AuthTime", U_Des.enciphertime(s));
        param.put("Auth", MD5.getMessageDigest(("VerifyType" + s).getBytes()).toUpperCase());
        HttpUtil.post("http://service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=UpdateWritingRecord&", param,
                new CallbackForasynchttp() {
                    @Override
                    protected void onFailur() {
                        showToast(R.string.makeorderfailed);
                    }

                    @Override
                    protected void onMinusNine() {
                        showLongToast(R.string.submitfailed);
                    }

                    @Override
                    protected void onMinusThree() {
                        showToast(getString(R.string.exception));
                    }

                    @Override
                    protected void onNullData() {
                        // Result code 7 with no extras tells the caller the upload went through
                        // this path.
                        setResult(7);
                        showToast("上传成功");

                    }

                    @Override
                    protected void dismissProgress() {
                        // The path is cleared after each response, so the same photo cannot be
                        // sent again without a new capture.
                        mCurrentPhotoPath = null;
                        U_Dialog.dismissProgress();
                    }
                });
    }
}
