/*
 * Shows the signed-in user's profile (phone, nickname, test date, target score and avatar) and
 * sends each edit to the user info service. Opening values come from U_SP; each dialog or picker
 * validates its input and posts one UpdateUserInfo request with a Type code, and it writes the
 * result back to the view and to U_SP only on success. The avatar flow picks an image from the
 * camera or the gallery, resolves it to a file path in mCurrentPhotoPath, and uploads it from
 * onActivityResult. The nested calendar fragment shares state with the activity through the
 * testtimesetted field, which it both writes and reads.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.widget.RoundImage;
import com.syvotix.ieltsatoefl.model.UserInfo;
import com.syvotix.ieltsatoefl.model.UserInfoUpdated;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.PopupWindowHelper;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.syvotix.ieltsatoefl.util.U_SP;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.loopj.android.http.RequestParams;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import okhttp3.Call;

public class PersonInfoActivity extends BaseWithTitle_A implements PermissionListener {
    // Base address of the user info service, ends with the query separator
    private static final String MAIN_API = "http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&";
    TextView    phone;
    TextView    tesTime;
    TextView    targetScore;
    TextView    nickName;
    /**
     * Last nickname that was entered, then replaced by the name the server returns on success.
     */
    String  newNickName;
    /**
     * Date chosen in the calendar dialog, in FORMATTER's year-month-day form; it stays set after a
     * dialog closes, so a later OK can resend it.
     */
    String  testtimesetted;
    /**
     * Raw target score text; it passes validation only when ten times its value is a multiple of 5
     * from 0 to 90.
     */
    private String  targetScoree;
    RoundImage   headPic;
    /**
     * Private "head" directory where the downloaded avatar is stored as head.jpg.
     */
    File headDir;
    EditText    editText;
    /**
     * Path of the image waiting to be uploaded, set by createImageFile or by the gallery result,
     * and cleared once the upload ends or fails to attach.
     */
    String  mCurrentPhotoPath;
    /**
     * One builder is shared by the nickname and target score dialogs; each call sets its title,
     * view and buttons again before show().
     */
    AlertDialog.Builder mBuilder;
    /**
     * Rebuilt on every showPopupWindow call; the click cases for the popup buttons call dismiss()
     * on it, so they assume a popup has been shown.
     */
    private PopupWindowHelper popupWindowHelper;
    FragmentManager fragmentManager;
    /**
     * Formats calendar selections as a four-digit year, two-digit month and two-digit day, joined
     * by hyphens.
     */
    private static final DateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd");



    /**
     * Starts the camera only if both storage permissions are already granted; on M and later it
     * requests them with request code 200, and the answer comes back through onSucceed or
     * onFailed; below M a missing permission can't be requested at runtime, so it opens the
     * settings dialog.
     */
    protected void permissOr() {
        if (AndPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                .permission.READ_EXTERNAL_STORAGE)) {
            toTakePhoto();
            can = true;
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The rationale listener shows AndPermission's own dialog when the system says the
            // user should be given a reason before the prompt is shown again.
            AndPermission.with(this).requestCode(200)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).rationale(new RationaleListener() {
                @Override
                public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                    AndPermission.rationaleDialog(PersonInfoActivity.this, rationale).show();
                }
            }).send();
        }else{
            can = false;
            AndPermission.defaultSettingDialog(this, 200).show();
            Toast.makeText(this,"获取权限失败将导致不能拍照，可返回重试",Toast.LENGTH_SHORT).show();
        }
        //读写储存权限结束
    }
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        switch (requestCode) {
            case 200: {
                if (AndPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    toTakePhoto();
                    can = true;
                }else{
                    can = false;
                    AndPermission.defaultSettingDialog(this, requestCode).show();
                    Toast.makeText(this,"获取权限失败将导致不能拍照，可返回重试",Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        switch (requestCode) {
            case 200: {
                if (AndPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    toTakePhoto();
                    can = true;
                    Toast.makeText(this, "获取存储音频权限成功", Toast.LENGTH_SHORT).show();
                }else{
                    can = false;
                    AndPermission.defaultSettingDialog(this, requestCode).show();
                    Toast.makeText(this,"获取权限失败将导致不能拍照，可返回重试",Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
    /**
     * Records whether the latest storage check found both permissions granted.
     */
    private boolean can;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to AndPermission, which calls onSucceed or onFailed on this
        // listener with the original request code.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = (TextView) findViewById(R.id.phone);
        tesTime = (TextView) findViewById(R.id.tesTime);
        targetScore = (TextView) findViewById(R.id.targetscore);
        nickName = (TextView) findViewById(R.id.nickName);
        headPic = (RoundImage) findViewById(R.id.headPic);
        // Fills the views from the locally stored user, so the screen shows values without a
        // network round trip.
        UserInfo user = U_SP.getUser();
        phone.setText(user.Phone);
        tesTime.setText(user.TestTime);
        nickName.setText(user.Name);
        headDir = getDir("head",MODE_PRIVATE);
        // getDir creates the directory when it is absent; the mkdir keeps that guarantee explicit
        // before any download writes head.jpg into it.
        if(!headDir.exists()) headDir.mkdir();
        setHeadImg();
        targetScore.setText(user.TargetScore);
        tesTime.setText(user.TestTime);
        mBuilder= new AlertDialog.Builder(this);
        fragmentManager = getSupportFragmentManager();
        //判断从哪个点击条目过来--设置考试时间
        if(getIntent().getIntExtra("设置考试时间",1)==0) showCalendar();
        if(getIntent().getIntExtra("设置考试时间",1)==2) showTargetDialog();
        // The views handed to initListeners are the ones whose ids click() handles for this
        // screen.
        initListeners(findViewById(R.id.phone_item), findViewById(R.id.nickname_item), findViewById(R.id.testtime_item),
                findViewById(R.id.targetscoreitem), findViewById(R.id.nickNameAndHead), headPic);
    }

    /**
     * Prefers the locally cached avatar file; if no path is stored, the file is gone, or decoding
     * throws, it falls back to downloading the remote image.
     */
    private void setHeadImg() {
        String imgPath = U_SP.getImgg();
        if(!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()){
            try {
                headPic.setImageBitmap(BitmapFactory.decodeFile(imgPath));
            }catch (Exception e){
                getheadnet();
                e.printStackTrace();
            }
        }else{
            getheadnet();
        }
    }

    /**
     * Downloads the avatar URL from U_SP into headDir/head.jpg; on success it stores that local
     * path with changeImgg, so the next setHeadImg reads from disk, and any failure shows the
     * default head drawable as a background.
     */
    private void getheadnet() {
        String img = U_SP.getImg();
        if(!TextUtils.isEmpty(img)){
            // FileCallBack takes the target directory and the file name, so every download
            // overwrites the same head.jpg.
            Requestt.download(img,new FileCallBack(headDir.getAbsolutePath(),"head.jpg") {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e("请求失败","");
                    headPic.setBackgroundResource(R.mipmap.head);
                }
                @Override
                public void onResponse(File response, int id) {
                    try {
                        headPic.setImageBitmap(BitmapFactory.decodeFile(getFilesDir().getAbsolutePath()));
                        String HeadPath= headDir + File.separator + "head.jpg";
                        // Decodes from the downloaded File handed to the callback, then closes the
                        // stream before the path is saved.
                        FileInputStream ins= new FileInputStream(response);
                        headPic.setImageBitmap(BitmapFactory.decodeStream(ins));
                        ins.close();
                        U_SP.changeImgg(HeadPath);
                        Log.e("获取到头像","");
                    }catch (Exception e){
                        headPic.setBackgroundResource(R.mipmap.head);
                        e.printStackTrace();
                    }
                }
            });
        }else{
            headPic.setBackgroundResource(R.mipmap.head);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_personinfo;
    }

    @Override
    protected void onResume() {
        // Checks login before super.onResume so that a user who logged out elsewhere is sent to
        // the login screen and this activity finishes, not left showing stale data.
        if(!U_SP.hasLogined()){toA(ToLoginOrRegirstActivity.class);showToast(R.string.logouted);finish();}
        super.onResume();
    }

    @Override
    protected void settitlebar() {
            title.setText(R.string.personalinfo);
    }
    @Override
    protected void click(View v) {
        // The base class gets the click first; this switch then routes each id of this screen to
        // its editor.
        super.click(v);
        switch (v.getId()){
            case R.id.nickname_item:
                showDialogg();
                break;
            case R.id.testtime_item:
                showCalendar();
                break;
            case R.id.targetscoreitem:
                showTargetDialog();
                break;
            // Both the avatar and the nickname row open the same photo source popup.
            case R.id.headPic:case R.id.nickNameAndHead:
                showPopupWindow();
                break;
            case R.id.toTakePhoto:
                // Dismisses the popup right after starting the permission check; the camera opens
                // either now or later from the permission callback.
                permissOr();
                popupWindowHelper.dismiss();
                break;
            case R.id.toAlbum:
                // With no break here, picking from the album falls into the hidePop case, so the
                // popup is dismissed as well.
                toPickFromAlbum();
            case R.id.hidePop:
                popupWindowHelper.dismiss();
                break;
        }
    }

    /**
     * Builds a numeric EditText dialog; OK validates the score and posts Type=4 with an Auth hash
     * and an enciphered AuthTime, and the label and U_SP change only when the server reports
     * success.
     */
    private void showTargetDialog() {
        final EditText editText= new EditText(this);
        editText.setHint(R.string.zerotonine);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.requestFocus();
        editText.setPadding(10,10,10,20);
        mBuilder.setTitle("设置您的目标分数").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try{
                    int tenfold=0;
                    // Validation trace: "6.5" has length 3, gives tenfold 65 and 65 % 5 == 0, so
                    // it passes; "7.3" gives 73 and fails the multiple-of-5 rule; "10" gives 100
                    // and fails the upper bound of 90; "6.25" fails the length limit of 3.
                    if(TextUtils.isEmpty(targetScoree=editText.getText().toString().trim())
                            ||targetScoree.length()>3
                            ||(tenfold=(int)(Float.valueOf(targetScoree)*10))<0
                            ||tenfold>90
                            ||tenfold%5!=0
                            ){
                        showToast("输入值有误呢");
                        Log.e("10倍整型值：",""+tenfold);
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showToast("输入值有误呢");
                    return;
                }
                U_Dialog.showProgress(PersonInfoActivity.this, true);
                // Request time in seconds: current epoch seconds plus MyApp.TIMEfromServer, as a
                // string that is both hashed and enciphered below.
                final String time = String.valueOf(System.currentTimeMillis()/1000+MyApp.TIMEfromServer);
                // Auth is the uppercase MD5 of "VerifyType" followed by that time string, and
                // AuthTime carries the same time through U_Des, so the two must come from one time
                // value.
                HttpUtil.post(MAIN_API+"action=UpdateUserInfo&UID="+ MyApp.uc_Uid
                                +"&Auth="+ MD5.getMessageDigest(("VerifyType"+time).getBytes()).toUpperCase()
                                + "&AuthTime="+ U_Des.enciphertime(time)
                                + "&TargetScore="+targetScoree+"&Type=4",
                        new CallbackForasynchttp<UserInfoUpdated>() {

                            @Override
                            protected void onNullData() {

                            }

                            @Override
                            protected void onMinusThree() {
                                showToast(R.string.errserver);
                            }

                            @Override
                            protected void onFailur() {
                                showToast(R.string.makeorderfailed);
                            }

                            @Override
                            protected void dismissProgress() {
                                U_Dialog.dismissProgress();
                            }

                            @Override
                            protected void onSucceed(UserInfoUpdated data) {
                                showToast(getString(R.string.updateSucceed));
                                targetScore.setText(targetScoree);
                                U_SP.changeTargetScore(targetScoree);
                            }

                            @Override
                            public Class getType() {
                                return UserInfoUpdated.class;
                            }
                        });
            }
        }).setNegativeButton(R.string.cancel,null).show();
    }

    /**
     * Opens the system image picker with request code 15; onActivityResult turns the returned
     * content Uri into a file path for upload.
     */
    private void toPickFromAlbum() {
        Intent toMYgetPic= new Intent(Intent.ACTION_PICK
                ,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try{
            startActivityForResult(toMYgetPic,15);
        }catch (Exception e){
            showToast("系统图库出错哦");
            e.printStackTrace();
        }
    }
    /**
     * Asks the camera to write straight into a new file; onActivityResult case 0 then uploads from
     * mCurrentPhotoPath, which createImageFile has already set, since no data Uri is read.
     */
    private void toTakePhoto() {
            Intent toTakePic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try{
                File photoFile = createImageFile();
                if (photoFile != null) {
                    Uri imageUri;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        imageUri = FileProvider.getUriForFile(this,"com.syvotix.fileprovider",photoFile);
                    }else{
                        imageUri =  Uri.fromFile(photoFile);
                    }
                    toTakePic.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
                    try {
                        startActivityForResult(toTakePic, 0);
                    }catch (Exception e){
                        showToast(getString(R.string.cameraerr));
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                showToast("不妙，出故障了");
                e.printStackTrace();
            }
    }
    /**
     * The file name carries the current millisecond time, so each capture gets its own file, for
     * example head1700000000000.jpg; it goes to the external storage root when that is mounted,
     * otherwise to the private "head" directory.
     */
    private File createImageFile(){
        File f = new File(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                Environment.getExternalStorageDirectory()
                : getDir("head",MODE_PRIVATE), "head" + System.currentTimeMillis()+".jpg");
        // Saved before the camera starts, because the camera result brings no path back.
        mCurrentPhotoPath = f.getAbsolutePath();
        return f;
    }
    /**
     * Inflates the camera, album and cancel sheet at the bottom and dims the activity while it is
     * open; the dismiss listener restores full alpha however the popup closes.
     */
    private void showPopupWindow() {
        View popView = LayoutInflater.from(this).inflate(R.layout.twolineinpopupwindow, null);
        popupWindowHelper= new PopupWindowHelper(popView);
        initListeners(popView.findViewById(R.id.toTakePhoto),popView.findViewById(R.id.toAlbum)
                ,popView.findViewById(R.id.hidePop));
        setBackgroundAlpha(0.5f);
        popupWindowHelper.showAtLocationMatchwidR(popView, Gravity.BOTTOM,0,0);
        popupWindowHelper.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

    }
    /**
     * Alpha 1 clears FLAG_DIM_BEHIND and any other value adds it; the new attributes take effect
     * only once setAttributes runs.
     */
    public void setBackgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }
    /**
     * Nickname dialog: after trimming, the text must be 1 to 12 characters; it posts Type=2 and on
     * success shows and stores the name the server returns in UserName.
     */
    private void showDialogg(){
        editText= new EditText(this);
        mBuilder.setTitle("可以输入你喜欢的昵称").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    if(TextUtils.isEmpty(newNickName=editText.getText().toString().trim())
                            ||newNickName.length()>12){
                        showToast("昵称不能为空呢");
                        return;
                    }
                }catch (Exception e){
                    showToast("昵称不能为空呢");
                    return;
                }
                U_Dialog.showProgress(PersonInfoActivity.this, true);
                final String time = String.valueOf(System.currentTimeMillis()/1000+MyApp.TIMEfromServer);
                HttpUtil.post(MAIN_API+"action=UpdateUserInfo&UID="+ MyApp.uc_Uid
                                + "&Name="+Uri.encode(newNickName)    //以防空格和&#+%等
                                + "&Type=2",
                        new CallbackForasynchttp<UserInfoUpdated>() {

                            @Override
                            protected void onNullData() {

                            }
                            // Plain helper, not an override; onFailur hands off to it.
                            protected void onErr() {
                                showToast(R.string.makeorderfailed);
                            }
                            // Plain helper called from onSucceed; it takes the name from the
                            // response, so any change the server makes to the name is what gets
                            // shown and saved.
                            public void onSuccess(UserInfoUpdated data) {
                                showToast(getString(R.string.updateSucceed));
                                nickName.setText(newNickName=data.UserName);
                                U_SP.changeName(newNickName);
                            }


                            @Override
                            protected void onFailur() {
                                onErr();
                            }

                            @Override
                            protected void dismissProgress() {
                                U_Dialog.dismissProgress();
                            }

                            @Override
                            protected void onSucceed(UserInfoUpdated data) {
                                onSuccess(data);
                            }

                            @Override
                            protected void onMinusThree() {
                                showToast(R.string.errserver);
                            }
                        });
            }
        }).setNegativeButton("取消",null).show();
    }
    /**
     * The fragment reads and writes this activity's testtimesetted and tesTime directly.
     */
    private void showCalendar(){
        new SimpleCalendarDialogFragment().show(fragmentManager, "test-simple-calendar");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera (0) and gallery (15) fall through to the upload below; 200 is the return from the
        // permission settings screen and, like any other code, stops here without uploading.
        switch (requestCode){
            case 0://照相
                break;
            case 15://相册
                // A null data Intent leaves mCurrentPhotoPath as it was, usually null after the
                // last upload cleared it, which leads to the "no picture" toast; a null Uri
                // returns at once.
                if(data!=null) {
                    Uri uri = data.getData();
                    if (uri != null)
                        mCurrentPhotoPath = getAbsolutePath(uri);
                    else
                        return;
                    break;
                }
                break;
            case 200:
                Toast.makeText(this, "用户从设置回来了", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }

        // Empty means neither the camera nor the gallery produced a path, so nothing is sent.
        if(TextUtils.isEmpty(mCurrentPhotoPath)){
            showLongToast(R.string.nopic);
        }else {
                U_Dialog.showProgress(PersonInfoActivity.this, true);
                Log.e("照片路径",mCurrentPhotoPath);
                RequestParams param = new RequestParams();
                try{
                    // RequestParams.put(String, File) throws FileNotFoundException when the file
                    // is absent, for example if the camera wrote nothing; the progress is
                    // dismissed and the path cleared so the next attempt starts fresh.
                    param.put("loadImg",new File(mCurrentPhotoPath));
                }catch (Exception e){
                    e.printStackTrace();
                    U_Dialog.dismissProgress();
                    mCurrentPhotoPath=null;
                    return;
                }
                // Multipart upload with Type=1; UpFileName names the form field, "loadImg", that
                // holds the image.
                param.put("UID",MyApp.uc_Uid);
                param.put("Type",String.valueOf(1));
                param.put("UpFileName","loadImg");
                final String time = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
                HttpUtil.post(MAIN_API + "action=UpdateUserInfo&"
                       ,param,
                        new CallbackForasynchttp<UserInfoUpdated>() {

                            @Override
                            protected void onNullData() {

                            }

                            @Override
                            protected void onFailur() {
                                showToast(R.string.makeorderfailed);
                            }

                            @Override
                            protected void onSucceed(UserInfoUpdated data) {
                                // Reads mCurrentPhotoPath, so this has to run before
                                // dismissProgress sets it to null; the remote URL goes to
                                // changeImg and the local path to changeImgg, the same two keys
                                // setHeadImg reads.
                                headPic.setImageBitmap(BitmapFactory.decodeFile(mCurrentPhotoPath));
                                U_SP.changeImg(data.UserPic);
                                U_SP.changeImgg(mCurrentPhotoPath);
                                showToast("更换成功~");
                            }

                            @Override
                            protected void dismissProgress() {
                                U_Dialog.dismissProgress();
                                // Clearing the path here stops a later result without a new image
                                // from uploading the old one again.
                                mCurrentPhotoPath = null;
                            }
                        });
            }
    }
    /**
     * Turns a picked image Uri into a filesystem path: a null or file scheme uses getPath(), a
     * content scheme queries the DATA column of the first row, and any other scheme, a missing row
     * or a missing column returns null.
     */
    private String getAbsolutePath( Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null)
                path = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme))
                path = uri.getPath();
            else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.Images.ImageColumns.DATA },
                        null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index=cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if(index>-1){
                            path = cursor.getString(index);
                        }
                    }
                    // The cursor is closed whenever it was returned, even when no row or column
                    // was found.
                    cursor.close();
                }
            }
        }
        return path;
    }
    /**
     * Calendar dialog for the test date; selecting a day only records it on the activity, and OK
     * posts Type=3 with Auth and AuthTime built the same way as for the target score.
     */
    public static class SimpleCalendarDialogFragment extends AppCompatDialogFragment implements OnDateSelectedListener{
        /**
         * Set in onCreateDialog and again in onStart from getActivity(); the cast assumes the
         * fragment is only shown by PersonInfoActivity.
         */
        PersonInfoActivity activity;
        @Override
        public void onStart() {
            activity= (PersonInfoActivity) getActivity();
            super.onStart();

        }
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState){
            activity= (PersonInfoActivity) getActivity();
            // The fragment's own inflater isn't used here; the layout is inflated through the
            // activity's inflater.
            View view= activity.getLayoutInflater().inflate(R.layout.dialog_basic,null);
            MaterialCalendarView widget = (MaterialCalendarView) view.findViewById(R.id.calendarView);
            // Registers this fragment, so every tap on a day lands in onDateSelected.
            widget.setOnDateChangedListener(this);
            return new AlertDialog.Builder(activity)
                        .setView(view)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Blocks sending until a day has been selected in this or
                                        // an earlier opening of the dialog.
                                        if(TextUtils.isEmpty(activity.testtimesetted)){
                                            activity.showToast("您没有选择日期哦~");
                                            return;
                                        }
                                        U_Dialog.showProgress(activity, true);
                                        final String time = String.valueOf(System.currentTimeMillis()/1000+MyApp.TIMEfromServer);
                                        Requestt.post(MAIN_API+"action=UpdateUserInfo&UID="+ MyApp.uc_Uid
                                                        +"&Auth="+MD5.getMessageDigest(("VerifyType"+time).getBytes()).toUpperCase()
                                                        + "&AuthTime="+U_Des.enciphertime(time)
                                                        + "&TestTime="+activity.testtimesetted+ "&Type=3",
                                                new MyStringCallback<UserInfoUpdated>() {

                                                    @Override
                                                    protected void onNullData() {

                                                    }

                                                    public void onSuccess(UserInfoUpdated data) {
                                                        // The showToast call is wrapped in try so that a
                                                        // failure in it can't stop the update below.
                                                        try{activity.showToast(SimpleCalendarDialogFragment.this.getString(R.string.updateSucceed));
                                                        }catch (Exception e){e.printStackTrace();}
                                                        // Stores the date the server returns, not the one
                                                        // selected, both on the activity and in U_SP.
                                                        activity.tesTime.setText(activity.testtimesetted=data.TestTime);
                                                        U_SP.changeTestTime(activity.testtimesetted);
                                                    }

                                                    @Override
                                                    protected void onMinusThree() {
                                                        try{
                                                            activity.showToast(R.string.errserver);
                                                        }catch (Exception e){}
                                                    }
                                                    @Override
                                                    protected void dismissProgress() {
                                                        U_Dialog.dismissProgress();
                                                    }
                                                    // Plain helper; no override in this callback calls
                                                    // it.
                                                    protected void onErr(){
                                                        try{
                                                            activity.showToast(R.string.makeorderfailed);                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public Class getType() {
                                                        return UserInfoUpdated.class;
                                                    }
                                                });
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
        }
        @Override
        public void onDateSelected(
                @NonNull MaterialCalendarView widget,
                @NonNull CalendarDay date,
                boolean selected) {
            // Runs on each selection change; the formatted date overwrites testtimesetted, and the
            // same text is logged.
            U_Log.e("日期",activity.testtimesetted=FORMATTER.format(date.getDate()));
        }

    }
    }
