/*
 * Lets the user type an essay, offers to keep changed text as a local draft when leaving, and
 * posts it to the writing-record service after a confirm dialog. getData picks a key and a mode
 * flag from the launch bundle. That key names the stored draft and is also sent as the record id.
 * The submit button stays disabled while the dialog or request is open, and the callback's
 * dismissProgress enables it again. The onNullData callback offers the packages screen and sets
 * result code 7 with a "testtime" extra for the caller.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.util.U_SP;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class InputWritingActivity extends Base_A {

    EditText essayInputted;
    /**
     * Set once in getData; used both as the U_SP key of the draft and as the WID or WCID value on
     * submit.
     */
    String mEssay;
    /**
     * Draft read in onCreate; it stays null if that read threw, and then any non-empty input
     * counts as changed.
     */
    String laststored;
    CheckBox finish;
    boolean nopkg;
    /**
     * Set to 1 only in onNullData and reset to 0 by the other result callbacks; ok() reports it to
     * the caller.
     */
    int one;
    /**
     * Becomes 1 when the bundle had no "progress" key and "LID" was used instead; it selects the
     * update action and turns off the save-on-leave prompt.
     */
    int frompracticeor;
    /**
     * One builder is reused for each prompt; saveOr sets the title and both buttons again on every
     * call.
     */
    AlertDialog.Builder mBuilder;

    /**
     * Shows the save prompt and returns true only when the trimmed text is non-empty, the mode is
     * not 1 and the text differs from the stored draft. For example, stored "abc" and typed " abc
     * " are equal after trim, so no prompt appears.
     */
    private boolean saveOr() {
        final String s = essayInputted.getText().toString().trim();
        boolean b = !TextUtils.isEmpty(s) && frompracticeor != 1 && !TextUtils.equals(s, laststored);
        if (b) {
            mBuilder.setTitle("要保存输入的内容吗~")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // OK stores the trimmed text under mEssay and closes; cancel closes without
                    // saving.
                    U_SP.saveOrUpdateString(mEssay, s);
                    finish();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            }).show();
        }
        return b;

    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when no prompt was shown, so the activity does not close
        // under the open dialog.
        if (!saveOr()) {
            super.onBackPressed();
        }
    }

    private void ok() {
        // Result 7 is set only once onNullData has set one to 1; otherwise this sets no result.
        if (one == 1) {
            setResult(7, new Intent().putExtra("testtime", one));
        }

    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.other:
                // Disabled to block a second submit while the confirm dialog or request is
                // pending; the empty-text path, cancel and dismissProgress each enable it again.
                finish.setEnabled(false);
                final String inputted = essayInputted.getText().toString().trim();
                if (TextUtils.isEmpty(inputted)) {
                    showToast(R.string.cantbenull);
                    finish.setEnabled(true);
                } else {
                    sumbmmitOr(inputted);
                }

                break;


            case R.id.back:
                // The title-bar back view goes through the same save prompt as the hardware back
                // key.
                onBackPressed();
                break;


        }
    }

    /**
     * After confirmation, posts the essay as ContentType 1 with UID, the record key and a
     * time-based signature, and logs an analytics event.
     */
    private void sumbmmitOr(final String inputted) {

        U_Dialog.showAlert(this, null,
                new String[]{"写作提交", "", "确认", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestParams params = new RequestParams();
                        params.put("UID", MyApp.uc_Uid);
                        // Mode 1 sends the key as WCID to the update action; other modes send WID
                        // to the create action.
                        params.put(frompracticeor != 1 ? "WID" : "WCID", mEssay);
                        params.put("ContentType", 1);
                        params.put("WritingContent", inputted);
                        // Epoch seconds plus the MyApp.TIMEfromServer offset, as text; 5,000,999
                        // ms with an offset of 30 gives "5030". This one string is enciphered for
                        // AuthTime and hashed after the "VerifyType" prefix for Auth, so both
                        // fields must use it.
                        String s = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
                        params.put("AuthTime", U_Des.enciphertime(s));
                        params.put("Auth", MD5.getMessageDigest(("VerifyType" + s).getBytes()).toUpperCase());
                        HttpUtil.post(frompracticeor != 1 ? "http://service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=CreateWritingRecord&" :
                                        "http://service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=UpdateWritingRecord&", params,
                                new CallbackForasynchttp() {
                                    @Override
                                    protected void onMinusNine() {
                                        nopkg = true;
                                        one = 0;
                                        showLongToast(R.string.submitfailed);
                                        if (frompracticeor != 1) {

                                        }
                                    }

                                    @Override
                                    protected void onMinusThree() {
                                        showToast(R.string.errserver);
                                        nopkg = false;
                                        one = 0;
                                    }

                                    @Override
                                    protected void onFailur() {
                                        nopkg = false;
                                        showToast(R.string.makeorderfailed);
                                        one = 0;
                                    }


                                    @Override
                                    protected Class getType() {
                                        return String.class;
                                    }

                                    @Override
                                    protected void onNullData() {
                                        // Offers the packages screen first, then sets one to 1 so
                                        // ok() records result 7.
                                        nopkg = false;
                                        showToPkgs();
                                        one = 1;
                                        ok();

                                    }


                                    @Override
                                    protected void dismissProgress() {
                                        // Runs after each request whatever the outcome, so the
                                        // submit button is enabled again and the progress dialog
                                        // closes.
                                        finish.setEnabled(true);
                                        U_Dialog.dismissProgress();
                                    }
                                });
                        // The "practice" event is logged as soon as the request is sent, before
                        // any response arrives.
                        Map<String, String> map_ = new HashMap<>();
                        map_.put("type", "submitTextWriting");
                        MobclickAgent.onEvent(InputWritingActivity.this, "practice", map_);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel enables the submit button again, since click disabled it.
                        finish.setEnabled(true);
                        U_Dialog.dismissAlert();
                    }
                }).show();
    }

    /**
     * OK opens PackagesActivity; cancel shows a toast, closes the dialog and finishes this screen.
     */
    private void showToPkgs() {
        U_Dialog.showAlert(this, null, new int[]{R.string.wrtingcoreect, R.string.experienceonetoonecorrecttion, android.R.string.ok, android.R.string.cancel}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toA(PackagesActivity.class);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLongToast(R.string.uranswerhasbeenstored);
                U_Dialog.dismissAlert();
                finish();
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputwriting);
        mBuilder = new AlertDialog.Builder(this);
        // From Lollipop the layout draws under a transparent status bar; KitKat gets only the
        // translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Must run before the draft is read, because U_SP is keyed by mEssay.
        getData();
        essayInputted = (EditText) findViewById(R.id.essayinputted);
        try {
            // laststored is assigned inside this call, so if getString throws the field stays null
            // and the editor starts empty.
            essayInputted.setText(laststored = U_SP.getString(mEssay));
        } catch (Exception e) {
            e.printStackTrace();
        }
        essayInputted.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((TextView) findViewById(R.id.title)).setText(R.string.hintofinputwriting);
        // The "other" view is a CheckBox used as the submit button; the field finish points to it,
        // while finish() still closes the activity.
        finish = (CheckBox) findViewById(R.id.other);
        finish.setText(R.string.submit);
        initListeners(findViewById(R.id.back), finish);


    }

    private void getData() {
        // "progress" is preferred; an empty or missing value falls back to "LID" and switches to
        // mode 1.
        mEssay = mBundle.getString("progress");
        if (TextUtils.isEmpty(mEssay)) {
            mEssay = mBundle.getString("LID");
            frompracticeor = 1;
        }

    }

}
