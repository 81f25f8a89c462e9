/*
 * Shows a previously submitted picture essay, downloaded from the address in the launch bundle,
 * and lets the user replace it by photographing a new answer or by switching to typed input.
 * Taking a photo first creates a target path, kept in mCurrentPhotoPath, and launches the camera
 * with request code 0. On success the user confirms, and submit uploads that file with the
 * authentication fields. After an upload attempt the path is cleared, so each resubmission needs a
 * fresh photo.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.widget.TouchImageView;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.loopj.android.http.RequestParams;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;

import okhttp3.Call;

public class ShowPicActivity extends BaseWithTitle_A {


    /**
     * These are the two ways to redo the essay: typed input and camera capture.
     */
    ViewGroup startPracticebyinpu, startPracticebyphotograp;
    private TouchImageView image;

    /**
     * Holds the absolute path of the latest camera target. It is set by createImageFile, read by
     * submit and its success callback, and nulled in dismissProgress or when building the request
     * fails.
     */
    public String mCurrentPhotoPath;
    /**
     * Holds the writing record id taken from "LID" in settitlebar. It is sent as WCID, and whether
     * it is present decides if rewriting is offered.
     */
    String widFromwritingrecord;
    ViewGroup writingcontainer;

    @Override
    protected void otherClick() {
        showToupdateWritingRecord();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the camera launch in click. A cancelled or failed capture skips the
        // confirmation dialog, so nothing is uploaded.
        switch (requestCode) {
            case 0:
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

        // Code 1000 closes this screen whenever the returning activity supplied any result Intent.
        if (requestCode == 1000) {
            if (data != null) {
                finish();
            }
        }
    }

    private void submit() {
        U_Dialog.showProgress(ShowPicActivity.this, true);
        RequestParams param = new RequestParams();
        try {
            // A null path makes new File throw, and so does a file the request cannot attach. Both
            // cases reach the catch, which shows the no-answer toast and resets the path.
            File myFile = new File(mCurrentPhotoPath);
            param.put("loadImg", myFile);
        } catch (Exception e) {
            showToast("没有答案图片哦~");
            U_Dialog.dismissProgress();
            mCurrentPhotoPath = null;
            e.printStackTrace();
            return;
        }
        param.put("UID", MyApp.uc_Uid);
        param.put("WCID", widFromwritingrecord);
        param.put("ContentType", 2);
        param.put("FileName", "loadImg");
        // The request time is device seconds plus MyApp.TIMEfromServer; for example, 1000 seconds
        // with an offset of 5 gives "1005". The same string is encrypted for AuthTime and hashed
        // after "VerifyType" for Auth, so both fields must come from one value.
        String time = (System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer) + "";
        param.put("AuthTime", U_Des.enciphertime(time));
        param.put("Auth", MD5.getMessageDigest(("VerifyType" + time).getBytes()).toUpperCase());
        HttpUtil.post("http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&action=UpdateWritingRecord&", param, new CallbackForasynchttp() {
            @Override
            protected void onNullData() {
                // On success the new photo is decoded into the viewer from mCurrentPhotoPath,
                // which must still be set at this point. Result code 7 is then returned to the
                // launching activity.
                try {
                    image.setImageBitmap(BitmapFactory.decodeFile(mCurrentPhotoPath));
                } catch (Exception e) {
                    U_Log.e(e);
                }
                setResult(7);
                showToast("上传成功");
            }

            @Override
            protected void onMinusNine() {
                showLongToast(R.string.submitfailed);
            }

            @Override
            protected void onFailur() {
                showToast(R.string.makeorderfailed);
            }

            @Override
            protected void onMinusSeven() {

            }

            @Override
            protected void onMinusThree() {
                showToast(getString(R.string.exception));
            }

            // Clearing the path here means a retry after a failure needs a new capture.
            @Override
            protected void dismissProgress() {
                mCurrentPhotoPath = null;
                U_Dialog.dismissProgress();
            }
        });
    }

    private void showToupdateWritingRecord() {
        // The checked state of the title-bar toggle shows or hides the rewrite panel.
        if (other.isChecked()) {
            writingcontainer.setVisibility(View.VISIBLE);
        } else {
            writingcontainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.zoomimgview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPracticebyinpu = f(R.id.inputDirec);
        startPracticebyphotograp = f(R.id.startPractic);
        initListeners(startPracticebyinpu, startPracticebyphotograp);
        image = f(R.id.img);
        writingcontainer = f(R.id.writingcontainer);
        // A progress dialog covers the download. Both callbacks dismiss it, and the error callback
        // also shows a placeholder image.
        U_Dialog.showProgress(this, true);
        Requestt.download(mBundle.getString("myinputanswer"), new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast("下载图片出错，请重试");
                image.setImageResource(R.mipmap.nonepractice);
                dis();
            }

            private void dis() {
                U_Dialog.dismissProgress();
            }

            @Override
            public void onResponse(Bitmap response, int id) {
                image.setImageBitmap(response);
                dis();
            }
        });

    }

    @Override
    protected void settitlebar() {
        title.setText("我的图片作文");
        // The assignment inside the condition stores the record id. Without an id the toggle is
        // disabled, so the rewrite panel cannot be opened.
        if (!TextUtils.isEmpty(widFromwritingrecord = mBundle.getString("LID"))) {
            other.setText(R.string.rewrite);
        } else {
            other.setEnabled(false);
        }
    }

    @Override
    protected void click(View view) {
        super.click(view);
        switch (view.getId()) {
            case R.id.startPractic:
                Intent toTakePic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    File photoFile = createImageFile();
                    if (photoFile != null) {
                        Uri imageUri;
                        // Before Android N a file Uri is passed to the camera app. From N on, the
                        // file goes through the FileProvider authority, because exposing a file
                        // Uri to another app throws there.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            imageUri = Uri.fromFile(photoFile);
                        } else {
                            imageUri = FileProvider.getUriForFile(this, "com.syvotix.fileprovider", photoFile);
                        }
                        toTakePic.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        try {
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

    //创建一个文件保存拍摄的图片
    public File createImageFile() {
        // The name is "writing" plus the current milliseconds, so each capture targets a new JPEG.
        // It goes in the external storage root when that is mounted, otherwise in the app's
        // private "writing" directory. Only the path is recorded; the file itself is not created
        // here.
        String imageFileName = "writing" + System.currentTimeMillis();
        File storageDir = new File((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory() //SD卡
                : getDir("writing", MODE_PRIVATE)),
                imageFileName + ".jpg");
        mCurrentPhotoPath = storageDir.getAbsolutePath();
        return storageDir;
    }

}
