/*
 * Collects a feedback message and an optional gallery image, then hands both to an email app
 * through a system chooser. onCreate binds the text box and the picture button. A tap on the
 * picture button opens the gallery with request code 15. onActivityResult turns the returned URI
 * into a file path with getAbsolutePath, shows a preview and keeps the path in mCurrentPhotoPath.
 * otherClick, the handler for the title bar's send button, builds an ACTION_SEND intent and adds
 * the picture through FileProvider only when a path is stored.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.util.U_Log;

import java.io.File;

/**
 * 问题反馈
 */

public class FeedbackActivity extends BaseWithTitle_A {
    EditText mailcontent;
    ImageButton firstPic;
    /**
     * Path of the picked image file; null or empty means no attachment. It is written by
     * onActivityResult and read by otherClick.
     */
    String mCurrentPhotoPath;

    @Override
    protected void otherClick() {
        String content = mailcontent.getText().toString().trim();
        // A blank or whitespace-only message shows a toast, and nothing is sent.
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.noquestion);
        } else {
            String[] reciver = new String[]{"feedback@mail.example"};
            String mySbuject = "我的建议";
            String[] myCc = new String[]{"support@mail.example"};
            Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
            myIntent.setType("text/plain");
            myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
            myIntent.putExtra(android.content.Intent.EXTRA_CC, myCc);
            myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySbuject);
            myIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            // The file path is turned into a content URI under the given FileProvider authority,
            // so the receiving mail app can read the file.
            if (!TextUtils.isEmpty(mCurrentPhotoPath)){
                U_Log.e("图片路径",mCurrentPhotoPath);
                myIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.syvotix.fileprovider", new File(mCurrentPhotoPath)));
            }
            // If the chooser fails to start, the error is only logged and the screen stays as it
            // is.
            try {
                startActivity(Intent.createChooser(myIntent, "发送邮件"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mailcontent = f(R.id.suggestions);
        firstPic = f(R.id.toGetPic);
        // Gives the picture button to the base class's listener setup, so its taps reach click()
        // below.
        initListeners(f(R.id.toGetPic));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void settitlebar() {
        title.setText("建议");
        other.setText(R.string.send);
    }

    @Override
    protected void click(View v) {
        super.click(v);
        switch (v.getId()) {
            case R.id.toGetPic:
                // The gallery result comes back in onActivityResult, and its request code must
                // match the 15 checked there.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    startActivityForResult(intent, 15);
                } catch (Exception e) {
                    showToast("系统图库出错哦");
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 15:
                // When the pick returns no data, the earlier path is cleared so an old image is
                // not attached.
                if (data != null) {
                    Uri uri = data.getData();
                    mCurrentPhotoPath = getAbsolutePath(uri);
                    try {
                        // If decoding throws, a toast is shown and the path is dropped, so the
                        // send step attaches nothing.
                        firstPic.setImageBitmap(BitmapFactory.decodeFile(mCurrentPhotoPath));
                    } catch (Exception e) {
                        showToast(R.string.nopic);
                        mCurrentPhotoPath = null;
                        e.printStackTrace();
                    }
                }else {
                    mCurrentPhotoPath = null;
                }
                break;
        }
    }

    /**
     * Resolves a URI to a filesystem path. With no scheme or the file scheme it uses the URI path
     * directly. With the content scheme it reads the DATA column from the first row of a query.
     * Any other scheme, a null URI or an empty cursor gives null.
     */
    private String getAbsolutePath(Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null)
                path = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns
                        .DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            path = cursor.getString(index);
                        }
                    }
                    // The cursor is closed whether or not a row or column was found.
                    cursor.close();
                }
            }
        }
        return path;
    }
}
