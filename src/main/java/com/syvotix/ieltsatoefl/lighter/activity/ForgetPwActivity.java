/*
 * Password-reset screen: the user asks for an SMS code for a phone number, then submits the phone,
 * the code and a new password. click sends each tap to its handler. getCaptchaa sends the code
 * request and runs a 60-second countdown on the getCaptcha button. toLoginOr checks the input with
 * loginOrBefore, then registAKS posts the reset; on success it saves the new password through U_SP
 * and opens MainActivity. Both buttons are disabled while a request is running and re-enabled by
 * the callbacks. countDownTimer is shared by those callbacks and onDestroy, which cancels it.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvotix.ieltsatoefl.MainActivity;
import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.model.BACK;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.syvotix.ieltsatoefl.util.U_SP;
import com.syvotix.ieltsatoefl.util.U_Validate;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.loopj.android.http.RequestParams;

public class ForgetPwActivity extends Base_A {
    TextView getCaptcha, title;
    EditText captcha, phone, pw;
    ImageView hideOr;
    ViewGroup titlebar;
    TextView loginOr;
    /**
     * Created only when the code request returns "0". It is cancelled on the error results, when
     * it finishes and in onDestroy.
     */
    CountDownTimer countDownTimer;
    /**
     * Password visibility flag: 0 means the text is shown (the state set in onCreate) and 1 means
     * it is masked.
     */
    int hideO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpw_activity);
        // On Lollipop and later the layout draws behind a transparent status bar. Only KitKat gets
        // the translucent-status flag, and the two version ranges do not overlap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.forgetPw);
        title.setTextColor(Color.WHITE);
        findViewById(R.id.back).setBackgroundResource(R.drawable.backwhit);
        getCaptcha = (TextView) findViewById(R.id.getCaptcha);
        captcha = (EditText) findViewById(R.id.captcha);
        loginOr = (Button) findViewById(R.id.loginOr);
        hideOr = (ImageView) findViewById(R.id.hideOr);
        pw = (EditText) findViewById(R.id.pw);
        // The password starts visible, which matches the initial hideO value of 0.
        pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        phone = (EditText) findViewById(R.id.phone);
        // The phone field is pre-filled with the stored number.
        phone.setText(U_SP.getPhone());
        titlebar = (ViewGroup) findViewById(R.id.titlebar);
        titlebar.setBackgroundResource(R.color.pressed);
        initListeners(findViewById(R.id.back), getCaptcha, loginOr, hideOr,f(R.id.closeSoftkeyboard));
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.getCaptcha:
                String p = phone.getText().toString().trim();
                // An invalid number only shows a toast, and no request is sent.
                if (U_Validate.isPhoneNum(p))
                    getCaptchaa(p);
                else
                    showToast(R.string.wrongphonenum);
                break;
            case R.id.loginOr:
                toLoginOr(phone.getText().toString().trim(), captcha.getText().toString().trim(), pw
                        .getText().toString());
                break;
            case R.id.hideOr:
                // Switches between shown and masked, swapping the icon and the transformation
                // method together so they stay in step with hideO.
                if (hideO == 0) {
                    hideO = 1;
                    hideOr.setImageResource(R.drawable.hidemm);
                    pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    hideO = 0;
                    hideOr.setImageResource(R.drawable.ic_send_black_18dpmm);
                    pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.closeSoftkeyboard:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Hides the keyboard using the decor view's window token.
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
        }
    }

    private void getCaptchaa(String phone1) {
        // The button is disabled before the request so repeated taps do not send it again. It
        // comes back when an error callback runs or the countdown ends.
        getCaptcha.setEnabled(false);
        U_Dialog.showProgress(this, true);
        RequestParams params = new RequestParams();
        params.put("Action", "GetTIGSMSCode");
        params.put("VerifyType", 0);
        params.put("Phone", U_Des.encipherPhone(phone1));
        params.put("Type", 0);
        // Time in seconds, corrected by the stored server offset. For example, a device time of
        // 1000000000 with an offset of 5 gives 1000000005. The same string is used for the
        // enciphered AuthTime and for the Auth digest, so both must come from this one value.
        long timestamp = System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer;
        U_Log.e("shijianchuo", ":" + timestamp);
        String time = String.valueOf(timestamp);
        params.put("SafeVerity", 0);
        params.put("AuthTime", U_Des.enciphertime(time));
        params.put("SMSType", 1);
        // Auth is the upper-cased digest of "VerifyType" followed by the same seconds string sent
        // in AuthTime.
        params.put("Auth", MD5.getMessageDigest(("VerifyType" + time).getBytes()).toUpperCase());
        String ip;
        // The client IP is looked up once and cached in MyApp.IP for later requests.
        if (TextUtils.isEmpty(MyApp.IP)) {
            ip = U_Validate.getIP();
            MyApp.IP = ip;
        } else
            ip = MyApp.IP;
        params.put("UserIP", ip);
        HttpUtil.get("http://service.example/ECI/waijiao/User_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&",
                params, new CallbackForasynchttp<BACK>() {
                    @Override
                    protected Class getType() {
                        return BACK.class;
                    }

                    @Override
                    protected void onNullData() {
                        getCaptcha.setEnabled(true);
                    }

                    @Override
                    protected void onMinusEight() {
                        // Tells the user the number is already registered and lets them tap again.
                        showToast("该号码已被注册啦,请登录或换号");
                        getCaptcha.setEnabled(true);
                    }

                    @Override
                    protected void onMinusSeven() {
                        // Resets the button label and stops any running countdown, so the user can
                        // retry at once.
                        showToast(R.string.wrongphonenum);
                        getCaptcha.setEnabled(true);
                        getCaptcha.setText(R.string.clickandget);
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                    }

                    @Override
                    protected void onSucceed(BACK data) {
                        // Only the result codes "-3", "0" and "-1" are handled; "0" means the SMS
                        // was sent and starts the countdown.
                        String Result = data.code;
                        if (TextUtils.equals(Result, "-3")) {
                            showLongToast("该手机号获取验证码失败，可拨打：400-000-0000获取");
                            getCaptcha.setEnabled(true);
                        } else if (TextUtils.equals(Result, "0")) {
                            showToast(getString(R.string.messageplz));
                            // 60000 ms in 1000 ms ticks; the label shows the whole seconds left,
                            // for example 59000 ms shows "59s".
                            countDownTimer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    getCaptcha.setText(millisUntilFinished / 1000 + "s");
                                }

                                @Override
                                public void onFinish() {
                                    // When the countdown ends, the button is enabled again and its
                                    // original label is restored.
                                    countDownTimer.cancel();
                                    getCaptcha.setEnabled(true);
                                    getCaptcha.setText(R.string.clickandget);
                                }
                            }.start();
                        } else if (TextUtils.equals(Result, "-1")) {
                            showLongToast("您已多次获取验证码，如果仍然收不到短信，" +
                                    "请确认手机号码是否正确，尝试获取语音验证码或拨打：400-000-0000");
                            // The countdown is stopped before the button is reset, so a later tick
                            // cannot overwrite the label.
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                            getCaptcha.setEnabled(true);
                            getCaptcha.setText(R.string.clickandget);
                        }
                    }

                    @Override
                    protected void dismissProgress() {
                        U_Dialog.dismissProgress();
                    }

                    @Override
                    protected void onFailur() {
                        showToast(R.string.makeorderfailed);
                        getCaptcha.setEnabled(true);
                        getCaptcha.setText(R.string.clickandget);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled here so its ticks do not update views after the activity is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }
    /**
     * Returns true only when the phone number is valid and the password has at least 6 characters;
     * otherwise it toasts the first check that fails. For example, "12345" fails the length check.
     */
    private boolean loginOrBefore(String phon,String pww){
        boolean f=false;
        if (!U_Validate.isPhoneNum(phon)) {
            showToast(R.string.wrongphonenum);
        } else if (TextUtils.isEmpty(pww) || pww.length() < 6) {
            showToast(R.string.mmlesssix);
        } else
            f=true;
        return f;
    }

    private void toLoginOr(String p, String cpatcha, String mm) {

        if (loginOrBefore(p,mm)) {
            // The code is only checked for being non-empty; the server checks whether it is
            // correct.
            if (TextUtils.isEmpty(cpatcha)) {
                showToast(R.string.wrongcaptcha);
            } else {
                registAKS(p, mm, cpatcha);
            }
        }
    }

    private void registAKS(String p, String mm, String cpatcha) {
        // Submit is disabled while the request runs. Every non-success callback enables it again,
        // and success closes the screen.
        loginOr.setEnabled(false);
        U_Dialog.showProgress(this, true);
        RequestParams params = new RequestParams();
        params.put("Action", "ResetTIGPwd");
        // The phone is enciphered with an extra argument, unlike in getCaptchaa; the password goes
        // as entered.
        params.put("Phone", U_Des.encipherPhone(p, String.valueOf(20170407)));
        params.put("Type", 0);
        params.put("Pwd", mm);
        params.put("Code", cpatcha);

        // Same server-corrected seconds as in getCaptchaa, shared by AuthTime and Auth.
        String time = String.valueOf(System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer);
        params.put("AuthTime", U_Des.enciphertime(time));

        params.put("Auth", MD5.getMessageDigest(("VerifyType" + time).getBytes()).toUpperCase());
        HttpUtil.post("http://service.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0",
                params, new CallbackForasynchttp<BACK>() {
                    @Override
                    protected void onNullData() {
                        showToast("更新失败");
                        loginOr.setEnabled(true);
                        getCaptcha.setEnabled(true);
                    }

                    @Override
                    protected void onFailur() {
                        showToast("可能网络原因注册失败了，稍后重试下呢");
                        loginOr.setEnabled(true);
                        getCaptcha.setEnabled(true);
                    }

                    @Override
                    protected void onSucceed(BACK data) {
                        int code = Integer.valueOf(data.code);
                        // Code 0 saves the new password locally, opens MainActivity and finishes,
                        // so Back does not return to this screen.
                        if (code == 0) {
                            showToast("更新成功");
                            U_SP.changeMM(mm);
                            toA(MainActivity.class);
                            finish();
                        } else {
                            showToast("更新失败");
                            // For code -1 the server's own message is shown after the generic
                            // failure toast.
                            if (code == -1)
                                showToast(data.msg);
                            loginOr.setEnabled(true);
                            getCaptcha.setEnabled(true);
                        }
                    }

                    @Override
                    protected void dismissProgress() {
                        U_Dialog.dismissProgress();
                    }

                    @Override
                    public Class getType() {
                        return BACK.class;
                    }
                });
    }

}
