/*
 * Shows one spoken-practice question as HTML in a WebView, lists the user's saved recordings for
 * it, and lets the user record, upload and delete answers. afterCreate builds the recorder, asks
 * for permissions, and sets up the WebView and the recording list. getVoiceItems loads the
 * question, then that question's recordings, and notes it as practiced in preferences. The
 * inherited audios list and the ids list are parallel: index i in one describes the same server
 * recording as index i in the other, so every add and remove touches both. The startPractice check
 * box toggles recording; unchecking it stops the recorder and uploads the file, and permission
 * results enable or disable it.
 */
package com.syvotix.ieltsatoefl.lighter.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.activity.PracticeSpokenActivity;
import com.syvotix.ieltsatoefl.lighter.widget.RoundImage;
import com.syvotix.ieltsatoefl.model.ID;
import com.syvotix.ieltsatoefl.model.ItemInRecordlist;
import com.syvotix.ieltsatoefl.model.ItemQuestionInSpokenListS;
import com.syvotix.ieltsatoefl.model.QuestionSpokenL;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.AudioRecoderUtils;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.util.U_HtmlFormat;
import com.syvotix.ieltsatoefl.util.U_SP;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PracticeSpokenQuestionsFragment extends BasePlay_F implements PermissionListener {
    RecyclerView mRecyclerView;
    /**
     * Nothing in this class reads or writes this list; the adapter is bound to the inherited
     * audios list.
     */
    ArrayList<ItemInRecordlist> TimeLengths = new ArrayList<>();
    ViewGroup explain;
    CheckBox recordOr;
    BaseQuickAdapter mHomeAdapter;
    WebView wv;
    RecyclerView.LayoutManager mLayoutManager;
    PracticeSpokenActivity activity;
    QuestionSpokenL questionListeningL;
    int IDsNo;

    WebSettings setting;
    private AudioRecoderUtils mAudioRecoderUtils;
    private File audioFile;
    String path;
    String result;
   /**
    * Server IDs of the listed recordings, kept index-aligned with audios; deleteVoice uses it to
    * turn an adapter position into the ID to send.
    */
   final List<String>  ids=new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_practicespoken_questions;
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState) {
        super.afterCreate(view, savedInstanceState);
        // The recorder reports the finished file only through onStop, so audioFile and path always
        // hold the most recently stopped recording, and uploadAudios sends whatever is stored
        // here.
        mAudioRecoderUtils = new AudioRecoderUtils(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db, long time) {
            }

            @Override
            public void onStop(String filePath) {
                audioFile = new File(filePath);
                path=filePath;
            }
        });
        recordOr = (CheckBox) rootView. findViewById(R.id.startPractice);
        // Must run after recordOr is assigned, because the permission callbacks enable or disable
        // that check box.
        permissOr();
        explain = (FrameLayout) rootView. findViewById(R.id.explain);

        // Built with the application context rather than the activity, and added by hand to the
        // explain container so onDestroy can detach and destroy it.
        wv = new WebView(getActivity().getApplication());
        wv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setting = wv.getSettings();
        setting.setJavaScriptEnabled(true); // 支持JavaScript
        setting.setAppCacheEnabled(true);
        // Cached content is used when present and the network only on a cache miss, so a question
        // stem seen before can load offline.
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        setting.setLoadWithOverviewMode(true);


        setting.setBuiltInZoomControls(false); // 缩放控制按钮
        setting.setDisplayZoomControls(false);// 隐藏缩放按钮
        setting.setSupportZoom(false);//不支持缩放
        wv.requestFocus();
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条经过处理
        explain.addView(wv);


        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(url, "shouldOverrideUrlLoading:");
                // Links for mail, maps and phone are passed to an external app, and returning true
                // stops the WebView from trying to load them; any other URL takes the default
                // WebViewClient behaviour.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        /**
         * RecyclerView 控件
         */
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Each row shows the user's avatar and a play check box labelled with the recording
        // length, for example "35 ”". Clicks on the play and delete views are reported through the
        // child-click listener below.
        mHomeAdapter = new BaseQuickAdapter<ItemInRecordlist, BaseViewHolder>(R.layout.item_checkbox, audios) {
            CheckBox playOr;

            @Override
            protected void convert(BaseViewHolder helper, ItemInRecordlist item) {
                RoundImage headPic = helper.getView(R.id.headOnRecorditem);
                setHeadImg(headPic);

                playOr = helper.getView(R.id.playOr);
                playOr.setText(item.TimeLength + " ”");
                helper.addOnClickListener(R.id.playOr)
                        .addOnClickListener(R.id.DeleteOralRecording);
            }
        };
        mRecyclerView.setAdapter(mHomeAdapter);
        mHomeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.playOr:
                        // The check box's new checked state decides whether playback starts or
                        // stops for the file path at this position.
                        playOr(((CheckBox) view).isChecked(), audios.get(position).path);
                        break;
                    case R.id.DeleteOralRecording:
                        // Deletion happens only after the user confirms; cancel just closes the
                        // dialog.
                        U_Dialog.showAlertDirect(mActivity, null,
                                new int[]{R.string.suredelete, R.string.empty, android.R.string.ok, android.R.string.cancel},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteVoice(position);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        break;
                    default:
                        break;
                }
            }
        });
    }




    /**
     * Uses the image file whose path is saved in preferences, and falls back to the default head
     * drawable when no path is stored or decoding throws.
     */
    private void setHeadImg(RoundImage headPic) {
        String imgguri = U_SP.getImgg();
        if (!TextUtils.isEmpty(imgguri)) {
            try {
                headPic.setImageBitmap(BitmapFactory.decodeFile(imgguri));
            } catch (Exception e) {
                headPic.setBackgroundResource(R.mipmap.head);
                e.printStackTrace();
            }
        } else {
            headPic.setBackgroundResource(R.mipmap.head);
        }
    }

    /**
     * position is captured when the user confirms, and the callbacks remove that same index from
     * ids and audios. The delete request sends ids.get(position), so the two lists must still be
     * aligned at that moment.
     */
    private void deleteVoice(final int position) {
        U_Dialog.showProgress(mActivity, true);
        // Seconds since the epoch plus the MyApp.TIMEfromServer offset: for example 1,000,500 ms
        // gives 1000 s, and an offset of 5 gives "1005". Auth is the upper-case MD5 of
        // "VerifyType" followed by this value, and AuthTime is the same value passed through
        // U_Des.enciphertime; every request in this class builds them the same way.
        String    u =String.valueOf(System.currentTimeMillis() / 1000+ MyApp.TIMEfromServer);
        HttpUtil.post("http://ies.eduservice.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=DeleteOralRecordingByID&ID=" + ids.get(position) + "&Auth=" +
                MD5.getMessageDigest(("VerifyType" + u).getBytes()).toUpperCase() + "&AuthTime=" + U_Des.enciphertime(u), new CallbackForasynchttp() {
            @Override
            protected void onFailur() {
                showToast(R.string.makeorderfailed);
            }

            // An empty reply is treated as a successful delete: the row goes from both lists, and
            // recording is re-enabled in case an earlier upload limit had disabled it.
            @Override
            protected void onNullData() {
                ids.remove(position);
                audios.remove(position);
                if (!recordOr.isEnabled())
                    recordOr.setEnabled(true);
                mHomeAdapter.notifyDataSetChanged();
                showToast(R.string.deletesucceed);
            }

            @Override
            protected void dismissProgress() {
                U_Dialog.dismissProgress();
            }

            // The server reports the file as gone, so the row is dropped locally too. The size
            // check stops a second removal from going out of range if the lists have already
            // shrunk.
            @Override
            protected void onMinusTwo() {
                if (ids.size()>position&&audios.size()>position) {
                    ids.remove(position);
                    audios.remove(position);
                    mHomeAdapter.notifyDataSetChanged();
                }
                recordOr.setEnabled(true);
                 showToast(getString(R.string.filenotexist));
            }

            @Override
            protected void onMinusNine() {
                showToast(getString(R.string.delfailagainplz));
            }

            @Override
            protected void onMinusThree() {
                showToast(getString(R.string.servererr));
            }
        });
    }


    /**
     * Two requests run in sequence: first the question named by the activity bundle's ID, then,
     * only on success, the user's recordings for that question's ID. A failure or empty reply on
     * the first request closes the activity, but an outdated-record reply does not.
     */
    @Override
    protected void getVoiceItems() {
        U_Dialog.showProgress(mActivity,true);
        // Later code writes the question and the list of recordings back onto the hosting
        // activity, so the host must be a PracticeSpokenActivity or this cast throws.
        activity = (PracticeSpokenActivity) mActivity;

        String u =String.valueOf(System.currentTimeMillis() / 1000+ MyApp.TIMEfromServer);
        Requestt.post("http://ies.eduservice.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetIELTSOralLanguageByID&Id="
                + activity.mBundle.getString("写作大题") + "&Auth=" +
                MD5.getMessageDigest(("VerifyType" + u).getBytes()).toUpperCase() + "&AuthTime=" +U_Des.enciphertime(u), new MyStringCallback<QuestionSpokenL>() {

            @Override
            protected void onErr() {
               showToast(R.string.makeorderfailed);
                U_Dialog.dismissProgress();
                activity.finish();
            }

            @Override
            protected void onNullData() {
                 showToast(R.string.noquestion);
                U_Dialog.dismissProgress();
                activity.finish();

            }

            @Override
            protected void onMinusSeven() {
                 showToast(R.string.recordoutdated);
                U_Dialog.dismissProgress();
            }

            @Override
            public Class getType() {
                return QuestionSpokenL.class;
            }

            @Override
            public void onSuccess(QuestionSpokenL questionI) {
                questionListeningL = questionI;
                activity.questionListeningL=questionListeningL;
                // The extensive-reading control stays disabled until a question has loaded, since
                // it relies on activity.questionListeningL.
                activity.toSpokenExtensiveread.setEnabled(true);
                String html = questionListeningL.TitleStem;
                wv. loadData(U_HtmlFormat.getNewContent(html), "text/html; charset=UTF-8",null);
                // The record listener is only attached once the question has loaded, because
                // uploadAudios reads questionListeningL.ID.
                initListener(recordOr);
                String    u =String.valueOf(System.currentTimeMillis() / 1000+ MyApp.TIMEfromServer);
                Requestt.post("http://ies.eduservice.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=GetIELTSOralRecordingByID&OID="
                        + questionI.ID + "&UID=" +
                        MyApp.uc_Uid + "&Auth=" +
                        MD5.getMessageDigest(("VerifyType" + u).getBytes()).toUpperCase() + "&AuthTime=" + U_Des.enciphertime(u), new MyStringCallback<ItemQuestionInSpokenListS>() {

                    @Override
                    protected void onErr() {
                          showToast("网络可能出问题了");
                    }

                    // No recordings yet still counts as a visit, so the question is recorded in
                    // the practiced history just as in onSuccesss.
                    @Override
                    protected void onNullData() {
                        // MyApp.markThisQuestionPracticed holds the last question written, so
                        // reopening the same question in this process does not add a new history
                        // entry. Slot numbers come from the stored "IDSNo" counter plus one; for
                        // example a stored 4 gives slot 5, saving the ID under "5" and the title
                        // under "-5". A counter above 200 uses slot 1.
                        if (!(TextUtils.equals(MyApp.markThisQuestionPracticed,questionListeningL.ID))) {
                            IDsNo =U_SP.getInt("IDSNo")+ 1;
                            U_SP.saveOrUpdateInt("IDSNo", IDsNo);
                            String No="";
                            if(IDsNo<=200) {
                                No=String.valueOf(IDsNo);
                            }else{
                                IDsNo=1;
                                No=String.valueOf(IDsNo);
                            }
                            U_SP.saveOrUpdateString(No, questionListeningL.ID);
                            U_SP.saveOrUpdateString(String.valueOf(-IDsNo), questionListeningL.Title);
                            MyApp.markThisQuestionPracticed =questionListeningL.ID;
                        }
                    }

                    @Override
                    protected void dismissProgress() {
                        U_Dialog.dismissProgress();
                    }

                    @Override
                    public Class getType() {
                        return ItemQuestionInSpokenListS.class;
                    }

                    @Override
                    protected void onSuccesss(ArrayList<ItemQuestionInSpokenListS> listItemQuestionInSpokenListSes) {
                        // The raw server items go to the activity, while this fragment keeps only
                        // length and voice path in audios and the IDs in ids, in the same order.
                        activity. mItemQuestionInSpokenListSes.addAll(listItemQuestionInSpokenListSes);
                        ItemQuestionInSpokenListS itemQuestionInSpokenListS;
                        for (int i = 0; i < listItemQuestionInSpokenListSes.size(); i++) {
                            itemQuestionInSpokenListS = listItemQuestionInSpokenListSes.get(i);
                            audios.add(new ItemInRecordlist(itemQuestionInSpokenListS.TimeLength, itemQuestionInSpokenListS.Voice));
                            ids.add(listItemQuestionInSpokenListSes.get(i).ID);
                        }
                        mHomeAdapter.notifyDataSetChanged();
                        if (!(TextUtils.equals(MyApp.markThisQuestionPracticed,questionListeningL.ID))) {
                            IDsNo =U_SP.getInt("IDSNo")+ 1;
                            U_SP.saveOrUpdateInt("IDSNo", IDsNo);
                            String No="";
                            if(IDsNo<=200) {
                                No=String.valueOf(IDsNo);
                            }else{
                                IDsNo=1;
                                No=String.valueOf(IDsNo);
                            }
                            U_SP.saveOrUpdateString(No, questionListeningL.ID);
                            U_SP.saveOrUpdateString(String.valueOf(-IDsNo), questionListeningL.Title);
                            MyApp.markThisQuestionPracticed =questionListeningL.ID;
                        }
                    }
                });
            }

        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both permission callbacks check all three permissions again instead of trusting the callback
     * type, so recording is enabled only when recording and storage access are all granted.
     * Otherwise the settings dialog is shown and the record control is disabled.
     */
    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
        switch (requestCode) {
            case 200:

                if (AndPermission.hasPermission(mActivity,
                        Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    recordOr.setEnabled(true);
                    Toast.makeText(getActivity(), "获取存储音频权限成功", Toast.LENGTH_SHORT).show();
                } else {
                    AndPermission.defaultSettingDialog(PracticeSpokenQuestionsFragment.this, 200).show();
                    // mActivity is fetched again before it is used as the toast's context.
                    mActivity=getActivity();
                    Toast.makeText(mActivity, "获取权限失败将导致不能录音，可返回重试", Toast.LENGTH_SHORT).show();
                    if (recordOr.isEnabled()) {
                        recordOr.setEnabled(false);
                    }
                }
                break;
             default:
        }
    }
    /**
     * Opens this app's system details page, where the user can grant permissions by hand. NEW_TASK
     * lets it start outside the current task, and a failure to start is only logged.
     */
    private void toSetting() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
        intent.setData(uri);
        try {
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions){
        switch (requestCode) {
            case 200:

                if (AndPermission.hasPermission(mActivity,
                        Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    recordOr.setEnabled(true);
                    Toast.makeText(getActivity(), "获取存储音频权限成功", Toast.LENGTH_SHORT).show();
                } else {
                    AndPermission.defaultSettingDialog(PracticeSpokenQuestionsFragment.this, 200).show();
                    mActivity=getActivity();
                    Toast.makeText(mActivity, "获取权限失败将导致不能录音，可返回重试", Toast.LENGTH_SHORT).show();
                    if (recordOr.isEnabled()) {
                        recordOr.setEnabled(false);
                    }
                }
                break;
            default:
        }

    }
    /**
     * Forwarding the result lets AndPermission route it to onSucceed or onFailed with the matching
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 只需要调用这一句，剩下的AndPermission自动处理。
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Request code 200 ties this request to the case 200 branches in onSucceed and onFailed. On
     * Android 6.0 and above the three permissions are requested at run time, with a rationale
     * dialog when the system asks for one. Below that the settings dialog is shown instead.
     */
    protected void permissOr() {
        if (!AndPermission.hasPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AndPermission.with(this)
                        .requestCode(200)
                        .permission(Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                AndPermission.rationaleDialog(getActivity(), rationale).show();
                            }
                        }).send();
            } else {
                AndPermission.defaultSettingDialog(this, 200).show();
                Toast.makeText(getActivity(), "获取权限失败将导致不能录音，可返回重试", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * result is the recording length as a string. Long.parseLong throws on text that is not a
     * number, and the try block in clickk catches that. Only a length above zero is uploaded; zero
     * or less shows a too-short message.
     */
    private void uploadAudios(final String result) {
        if(Long.parseLong(result)>0) {
            RequestParams param = new RequestParams();
            param.put("UID", MyApp.uc_Uid);
            param.put("OID", questionListeningL.ID);
            param.put("TimeLength", result);
            // FileName names the multipart field that carries the audio, so it must match the key
            // used for audioFile on the next line.
            param.put("FileName", "loadImg");
            try {
                // RequestParams rejects a missing file here, and in that case the upload is
                // abandoned with an audio error toast.
                param.put("loadImg", audioFile);
            } catch (Exception e) {
                e.printStackTrace();
                showToast("音频出错~");
                return;
            }

            String    u =String.valueOf(System.currentTimeMillis() / 1000+ MyApp.TIMEfromServer);
            param.put("AuthTime", U_Des.enciphertime(u));
            param.put("Auth", MD5.getMessageDigest(("VerifyType" + u).getBytes()).toUpperCase());
            HttpUtil.post("http://ies.eduservice.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=CreateOralRecording&", param, new CallbackForasynchttp<ID>() {
                @Override
                protected void onSucceed(ID id) {
                    // The row is added only after the server returns its ID, and ids gets that ID
                    // at the same position, so a later delete sends the right ID.
                    audios.add(new ItemInRecordlist(result, path));
                    mHomeAdapter.notifyDataSetChanged();
                    showToast("上传音频成功");
                    ids.add(id.ID);
                }

                @Override
                protected void onFailur() {
                    showToast("可能网络原因，上传音频失败");
                }

                @Override
                protected void onNullData() {

                }

                // The server reports that the recording limit is reached, so the record control is
                // disabled until a delete re-enables it.
                @Override
                protected void onMinusSeven() {
                    showToast("厉害了，这么快就达到上限~");
                    recordOr.setEnabled(false);
                }

                @Override
                protected Class<ID> getType() {
                    return ID.class;
                }
            });
        }else {
            showToast("录音时长太短，请稍后重试~");
        }
    }
    @Override
    protected void clickk(View view) {
        switch (view.getId()) {
            case R.id.startPractice:
                if (recordOr.isChecked()) {//开始录音
                    try {
                        mAudioRecoderUtils.startRecord();
                        recordOr.setText("正在录音...");
                    } catch (Exception e) {
                        recordOr.setText(getString(R.string.startpractice));
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // stopRecord's return value is the length passed on to uploadAudios. Any
                        // exception from stopping, parsing or starting the upload is caught here,
                        // and the label is reset either way.
                        result = String.valueOf(mAudioRecoderUtils.stopRecord());
                        uploadAudios(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recordOr.setText(getString(R.string.startpractice));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // wv is set to null in onDestroy, so the check stops calls on a destroyed WebView.
        if(wv!=null) {
            wv.onResume();
            wv.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(wv!=null) {
            wv.onPause();
            wv.pauseTimers();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its container before it is destroyed, and both references
        // are cleared so this fragment no longer holds the view.
        explain.removeAllViews();
        wv.stopLoading();
        wv.removeAllViews();
        wv.destroy();
        wv=null;
        explain=null;
        super.onDestroy();
    }
}
