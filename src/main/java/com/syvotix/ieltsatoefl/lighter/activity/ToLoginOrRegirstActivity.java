/*
 * Runs one screen that switches between login and registration for a phone number and password.
 * Tapping the captcha button first checks the phone with the server (checkRegistedOr), and only
 * the onNullData branch goes on to request an SMS code (getCaptchaa), which then starts a
 * 60-second countdown on the button. The main button's current label decides whether toLoginOr
 * calls login or registAKS. On success both store the returned ids in MyApp and U_SP and then call
 * getUser_2, which saves the profile, opens MainActivity and finishes. The enabled states of
 * loginOr and getCaptcha are the shared state that most failure branches restore.
 */
package com.syvotix.ieltsatoefl.lighter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvotix.ieltsatoefl.MainActivity;
import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.R;
import com.syvotix.ieltsatoefl.lighter.view.PacketView;
import com.syvotix.ieltsatoefl.lighter.view.RedGetView;
import com.syvotix.ieltsatoefl.model.BACK;
import com.syvotix.ieltsatoefl.model.UserInfo;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_Dialog;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.syvotix.ieltsatoefl.util.U_SP;
import com.syvotix.ieltsatoefl.util.U_Validate;
import com.syvotix.ieltsatoefl.wxapi.MD5;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ToLoginOrRegirstActivity extends Base_A {

    TextView toLogin;
    TextView toRegist;
    TextView loginOr;
    TextView toforgetPw;
    ViewGroup captchaitem;
    TextView getCaptcha;
    EditText captcha;
    EditText phone;
    EditText pw;
    ImageView hideOr;

    /**
     * 0 means the password is shown as plain text, matching the method set in onCreate; 1 means it
     * is masked. The hideOr click flips it.
     */
    int hideState;
    /**
     * Created only after an SMS code request succeeds, and kept in a field so onDestroy can cancel
     * a countdown that is still running.
     */
    CountDownTimer countDownTimer;

    /**
     * Absolute path of the app-private "head" directory, resolved once in onCreate.
     */
    String headDir;

    /**
     * Set to true once registration succeeds.
     */
    boolean isNeedReturn = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tologinorregist);

        // From API 21 on, content is laid out under the status bar, which is made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // setStatusBarColor does not exist before API 21, so KitKat uses the translucent-status
        // flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //设置透明状态栏,这样才能让 ContentView 向上
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        headDir = this.getDir("head", MODE_PRIVATE).getAbsolutePath();
        toLogin = ((TextView) findViewById(R.id.toLogin));
        toRegist = ((TextView) findViewById(R.id.toregist));

        captchaitem = ((ViewGroup) findViewById(R.id.captchaitem));
        getCaptcha = ((TextView) findViewById(R.id.getCaptcha));

        toforgetPw = ((TextView) findViewById(R.id.toforgetPw));
        loginOr = f(R.id.loginOr);
        hideOr = ((ImageView) findViewById(R.id.hideOr));

        pw = ((EditText) findViewById(R.id.pw));
        // The password starts visible, which is why hideState starts at 0.
        pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        captcha = ((EditText) findViewById(R.id.captcha));
        phone = ((EditText) findViewById(R.id.phone));
        // Prefills the field with the phone number last stored in U_SP.
        phone.setText(U_SP.getPhone());

        mPvPacket = f(R.id.pv_register_packet);
        mRvRedGet = f(R.id.rv_register_redget);
        mLLcloseSoftkeyboard = f(R.id.closeSoftkeyboard);

        // As soon as the captcha field holds any text, focus moves to the main button.
        captcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    loginOr.requestFocus();
                }
            }
        });

        // Returning false leaves the long press unconsumed, so normal long-press handling still
        // runs.
        loginOr.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // Passes the views whose ids the click switch below handles. The closeSoftkeyboard view is
        // looked up again here instead of reusing the field.
        initListeners(hideOr, toLogin, toRegist, getCaptcha, toforgetPw, loginOr, f(R.id
        .closeSoftkeyboard));

        // The screen always opens in login mode, so toLoginOr starts out on the login path.
        showLogin();
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.toLogin:
                showLogin();
                break;
            case R.id.toregist:
                showRegist();
                break;
            case R.id.getCaptcha:
                // The number is validated before the button is disabled, so a bad number leaves
                // the button tappable.
                String phoneNum = phone.getText().toString().trim();
                if (!U_Validate.isPhoneNum(phoneNum)) {
                    showToast(R.string.wrongphonenum);
                } else {
                    // Disabled so a second request cannot be sent while one is in flight. Each
                    // callback branch below decides when to re-enable it.
                    getCaptcha.setEnabled(false);
                    toGetCaptcha(phoneNum);
                }
                break;
            case R.id.loginOr:
                toLoginOr(phone.getText().toString().trim(), captcha.getText().toString().trim(), pw.getText().toString().trim());
                break;
            case R.id.toforgetPw:
                toAWithBundle(ForgetPwActivity.class);
                break;
            case R.id.hideOr:
                // Each tap toggles between state 0 (plain text, send icon) and state 1 (masked,
                // hide icon).
                if (hideState == 0) {
                    hideState = 1;
                    hideOr.setImageResource(R.drawable.hidemm);
                    pw.setTransformationMethod(PasswordTransformationMethod.getInstance
                    ());
                } else {
                    hideState = 0;
                    hideOr.setImageResource(R.drawable.ic_send_black_18dpmm);
                    pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance
                    ());
                }
                break;
            case R.id.closeSoftkeyboard:
                // Hides the keyboard using the decor view's window token, whichever field has
                // focus. The null check skips this if the service is unavailable.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
        }
    }

    private void toGetCaptcha(String phone) {
        checkRegistedOr(phone);//检查 手机号 是 新 还是 旧
    }

    /**
     * Shows the progress dialog, which stays up along the onNullData path until getCaptchaa's
     * dismissProgress hook closes it. Every other branch here closes it and re-enables getCaptcha
     * itself.
     */
    private void checkRegistedOr(final String phone) {
        U_Dialog.showProgress(this, true);

        RequestParams params = new RequestParams();
        params.put("Action", "CheckPhone");
        params.put("Phone", phone);
        // Device seconds plus the server offset, for example 1700000000 plus 30 gives
        // "1700000030". The same string must feed both AuthTime (enciphered) and Auth (uppercase
        // MD5 of "VerifyType" + time), so both are built from one value.
        String time = ((System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer) + "");
        params.put("AuthTime", U_Des.enciphertime(time));
        params.put("Auth", MD5.getMessageDigest(("VerifyType" + time).getBytes()).toUpperCase());
        HttpUtil.get("http://api.example/ECI/waijiao/User_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&", params, new CallbackForasynchttp() {
            @Override
            protected Class getType() {
                return String.class;
            }

            @Override
            protected void onNullData() {
                // The only branch that goes on: the code is requested while the dialog stays up
                // and the button stays disabled.
                getCaptchaa(phone);
            }

            @Override
            protected void onMinusEight() {
                // The toast says the number is already registered. The button comes back so the
                // user can enter another number.
                showToast("该号码已被注册啦,请登录或换号");
                getCaptcha.setEnabled(true);
                U_Dialog.dismissProgress();
            }

            @Override
            protected void onMinusSeven() {
                showToast(R.string.wrongphonenum);
                getCaptcha.setEnabled(true);
                getCaptcha.setText(R.string.clickandget);

                U_Dialog.dismissProgress();
            }

            @Override
            protected void onFailur() {
                showToast(R.string.makeorderfailed);
                getCaptcha.setEnabled(true);
                getCaptcha.setText(R.string.clickandget);
                U_Dialog.dismissProgress();
            }
        });
    }

    /**
     * Builds the SMS request with the phone enciphered by U_Des.encipherPhone and the same
     * time-based AuthTime/Auth pair used in checkRegistedOr.
     */
    private void getCaptchaa(String phone) {
        RequestParams params = new RequestParams();
        params.put("Action", "GetTIGSMSCode");
        params.put("VerifyType", 0);
        params.put("Phone", U_Des.encipherPhone(phone));
        params.put("Type", 0);
        long currentTimeSec = System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer;
        U_Log.e("shijianchuo", ":" + currentTimeSec);
        String time = currentTimeSec + "";

        params.put("SafeVerity", 0);
        params.put("AuthTime", U_Des.enciphertime(time));
        params.put("Auth", MD5.getMessageDigest(("VerifyType" + time).getBytes()).toUpperCase
        ());
        // When MyApp.IP is empty it is fetched through U_Validate.getIP and stored, so later
        // requests reuse the cached value.
        params.put("UserIP", ((TextUtils.isEmpty(MyApp.IP)) ? (MyApp.IP = U_Validate.getIP()) :
                MyApp.IP));
        Log.e("IP", MyApp.IP);
        params.put("SMSType", 0);

        HttpUtil.get("http://api.example/ECI/waijiao/User_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&", params, new
                CallbackForasynchttp<BACK>() {
                    @Override
                    protected Class getType() {
                        return BACK.class;
                    }

                    @Override
                    protected void onNullData() {
                        getCaptcha.setEnabled(true);
                    }

                    @Override
                    protected void onSucceed(BACK data) {

                        // data.code must be a numeric string, because Integer.valueOf throws on
                        // anything else.
                        int code = Integer.valueOf(data.code);
                        if (code == -3) {
                            showToast("获取验证码失败，可拨打：400-000-0000获取验证码。");
                            getCaptcha.setEnabled(true);
                        } else if (code == 0) {
                            showToast(getString(R.string.messageplz));
                            // The countdown lasts 60000 ms and ticks every 1000 ms. The label
                            // shows whole seconds left, for example 42500 ms left becomes "42s".
                            countDownTimer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    getCaptcha.setText((millisUntilFinished / 1000) + "s");
                                }

                                @Override
                                public void onFinish() {
                                    // At the end of the countdown the captcha button gets its
                                    // label back and is re-enabled, and loginOr is re-enabled in
                                    // case a registration attempt left it disabled.
                                    countDownTimer.cancel();
                                    getCaptcha.setEnabled(true);
                                    getCaptcha.setText(R.string.clickandget);
                                    if (!loginOr.isEnabled()) {
                                        loginOr.setEnabled(true);
                                    }
                                }
                            };
                            countDownTimer.start();
                            // This runs after start(). The first onTick arrives through the
                            // timer's handler and replaces this label with the seconds.
                            getCaptcha.setText("获取成功");
                        } else if (code == -1) {
                            showToast("您已多次获取验证码，如果仍然收不到短信，请确认手机号码是否正确，尝试获取语音验证码或拨打：400-000-0000");
                            getCaptcha.setEnabled(true);
                        }
                    }

                    @Override
                    protected void onFailur() {
                        showToast(R.string.makeorderfailed);
                        // Re-enables the button only if it is still disabled, then restores its
                        // label.
                        if (!getCaptcha.isEnabled()) getCaptcha.setEnabled(true);
                        getCaptcha.setText(R.string.clickandget);
                    }

                    @Override
                    protected void dismissProgress() {
                        U_Dialog.dismissProgress();
                    }
                });
    }


    /**
     * The mode comes from comparing the button text with R.string.login, so showLogin and
     * showRegist must keep setting those labels. In register mode an empty captcha is rejected
     * only while the captcha row is visible; otherwise registAKS receives the field as it is.
     */
    private void toLoginOr(String phoneNum, String captchaCode, String password) {
        if (loginOrBefore(phoneNum, password)) {
            if (TextUtils.equals(loginOr.getText().toString(), getResources().getString(R.string
                    .login))) {
                login(phoneNum, password);
            } else {
                if (captchaitem.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(captchaCode)) {
                        showToast(R.string.wrongcaptcha);
                    } else {
                        registAKS(phoneNum, password, captchaCode);
                    }
                } else {
                    registAKS(phoneNum, password, captchaCode);
                }
            }
        }
    }

    /**
     * Disables loginOr and shows progress before the POST. The dismissProgress hook is empty, so
     * each branch below closes the dialog itself.
     */
    private void registAKS(final String phoneNum, final String password, String captchaCode) {
        loginOr.setEnabled(false);
        U_Dialog.showProgress(this, true);
        RequestParams params = new RequestParams();
        params.put("Action", "TIGUserRegester");
        params.put("UVersion", "Version");
        params.put("Phone", U_Des.encipherPhone(phoneNum, "20140101"));
        params.put("UserPwd", password);
        params.put("Code", captchaCode);

        params.put("Source", U_Validate.getChannel(getApplicationContext()));
        params.put("UserIP", ((TextUtils.isEmpty(MyApp.IP)) ? (MyApp.IP = U_Validate.getIP()) :
                MyApp.IP));

        String time = ((System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer) + "");
        params.put("AuthTime", U_Des.enciphertime(time));
        params.put("Auth", MD5.getMessageDigest(("VerifyType" + time).getBytes()).toUpperCase
        ());

        HttpUtil.post("http://api.example/ECI/waijiao/user_base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&", params,
                new CallbackForasynchttp<UserInfo>() {
                    @Override
                    protected void onNullData() {
                    }

                    @Override
                    protected void onFailur() {
                        U_Dialog.dismissProgress();
                        showToast(R.string.makeorderfailed);
                        loginOr.setEnabled(true);
                        getCaptcha.setEnabled(true);
                    }

                    @Override
                    protected void dismissProgress() {
                    }

                    @Override
                    protected void onMinusSeven() {
                        U_Dialog.dismissProgress();
                        showToast(R.string.Verification_code_error);
                        getCaptcha.setEnabled(true);
                        loginOr.setEnabled(true);
                    }

                    @Override
                    protected void onSucceed(UserInfo data) {
                        // Sets MyApp.uc_Uid before getUser_2, because getUser_2 builds its URL
                        // from that field.
                        isNeedReturn = true;
                        MyApp.uc_Uid = data.Uc_Uid;

                        U_SP.saveUc_uid(MyApp.uc_Uid);
                        // getUser_2 is asynchronous, so the statements after it run before its
                        // response arrives.
                        getUser_2();

                        U_SP.changeMM(password);

                        MyApp.uid = data.UID;
                        U_Dialog.dismissProgress();
                        ToLoginOrRegirstActivity.this.showToast(R.string.registsuccess);
                    }

                    @Override
                    protected void onMinusThree() {
                        U_Dialog.dismissProgress();
                        ToLoginOrRegirstActivity.this.showToast("服务器错误！");
                        loginOr.setEnabled(true);
                    }
                });
    }


    /**
     * The phone number and IP are added to the query string, while the password goes in the
     * params. The onMinusSix and onMinusSeven branches share one handler.
     */
    private void login(final String phoneNum, final String password) {
        loginOr.setEnabled(false);

        U_Dialog.showProgress(this, true);
        String time = ((System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer) + "");
        RequestParams params = new RequestParams();
        params.put("UserPwd", password);
        HttpUtil.get("http://api.example/ECI/waijiao/User_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&" +
                "&Action=SyvotixUserLogin&UserPhone=" + phoneNum + "&UserIP=" +
                ((TextUtils.isEmpty(MyApp.IP)) ? (MyApp.IP = U_Validate.getIP()) : MyApp.IP)
                , params, new
                        CallbackForasynchttp<UserInfo>() {
                            @Override
                            protected Class getType() {
                                return UserInfo.class;
                            }

                            @Override
                            protected void onNullData() {
                            }

                            @Override
                            protected void onMinusFour() {
                                U_Dialog.dismissProgress();
                                showToast(R.string.thisnumnotregisted);
                                loginOr.setEnabled(true);
                            }

                            @Override
                            protected void onFailur() {
                                U_Dialog.dismissProgress();
                                showToast(R.string.makeorderfailed);
                                loginOr.setEnabled(true);
                            }

                            @Override
                            protected void onMinusSix() {
                                U_Dialog.dismissProgress();
                                showToast(R.string.countorpwwrong);
                                loginOr.setEnabled(true);
                            }

                            @Override
                            protected void onMinusSeven() {
                                // Delegates so both branches show the same toast and re-enable
                                // loginOr the same way.
                                onMinusSix();
                            }

                            @Override
                            protected void onSucceed(UserInfo data) {
                                // Must be set before getUser_2, which reads MyApp.uc_Uid into the
                                // request URL.
                                MyApp.uc_Uid = data.Uc_Uid;
                                U_SP.changeMM(password);

                                U_Log.e("uid=" + (MyApp.uid = data.UID));

                                U_SP.saveUc_uid(data.Uc_Uid);
                                U_SP.saveUser(data);

                                getUser_2();
                            }
                        });
    }

    /**
     * Puts every argument into the URL, including the same time-based AuthTime/Auth pair, and
     * posts through Requestt. On success it saves the profile, clears the stored image value,
     * opens MainActivity and finishes this screen.
     */
    private void getUser_2() {
        String time = (System.currentTimeMillis() / 1000 + MyApp.TIMEfromServer) + "";

        String method = "http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?" + "AppKey="
                + "YOUR_APP_KEY" + "&SafeVerity=0&" + "action=GetUserInfoByID&" + "UID=" + MyApp.uc_Uid
                + "&Auth=" + MD5.getMessageDigest(("VerifyType" + time).getBytes()).toUpperCase()
                + "&AuthTime=" + U_Des.enciphertime(time);

        Requestt.post(method, new MyStringCallback<UserInfo>() {
                    @Override
                    protected void dismissProgress() {
                        U_Dialog.dismissProgress();
                    }

                    @Override
                    protected void onNullData() {
                        showToast(R.string.getuserinfowrongagainplz);
                        loginOr.setEnabled(true);
                        // isShown is true only when the view and all its ancestors are visible. In
                        // login mode the captcha row is gone, so the captcha button is left alone.
                        if (getCaptcha.isShown()) getCaptcha.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(UserInfo data) {
                        U_SP.saveUser(data);
                        U_SP.changeImgg("");
                        toA(MainActivity.class);

                        finish();
                    }

                    @Override
                    protected void onErr() {
                        showToast(R.string.makeorderfailed);
                        loginOr.setEnabled(true);
                        if (getCaptcha.isShown()) getCaptcha.setEnabled(true);
                    }
                }
        );
    }

    /**
     * Checks run in order and only the first failure shows a toast. A valid phone with the
     * password "abc12" (5 characters) fails the length check, while "abc123" passes.
     */
    private boolean loginOrBefore(String phoneNum, String password) {
        boolean needCon = false;
        if (!U_Validate.isPhoneNum(phoneNum)) {
            showToast(R.string.wrongphonenum);
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            showToast(R.string.mmlesssix);
        } else {
            needCon = true;
        }
        return needCon;
    }

    private void showRegist() {
        // Highlights the register tab, hides "forgot password", shows the captcha row and sets the
        // register label that toLoginOr checks. Re-enabling loginOr lets a tab switch recover a
        // button left disabled.
        toRegist.setBackgroundResource(R.mipmap.backgtologorbtn);
        toLogin.setBackgroundResource(0);

        toRegist.setTextColor(Color.GRAY);
        toLogin.setTextColor(Color.WHITE);

        if (toforgetPw.getVisibility() == View.VISIBLE) toforgetPw.setVisibility(View
        .GONE);
        if (captchaitem.getVisibility() == View.GONE) captchaitem.setVisibility(View.VISIBLE);
        loginOr.setText(R.string.regist);

        if (!loginOr.isEnabled()) loginOr.setEnabled(true);

    }

    private void showLogin() {
        // Mirrors showRegist: highlights the login tab, restores "forgot password", hides the
        // captcha row and sets the login label that routes toLoginOr to login.
        toLogin.setBackgroundResource(R.mipmap.backgtologorbtn);
        toRegist.setBackgroundResource(0);

        toRegist.setTextColor(Color.WHITE);
        toLogin.setTextColor(Color.GRAY);

        if (toforgetPw.getVisibility() == View.GONE) toforgetPw.setVisibility(View.VISIBLE);
        if (captchaitem.getVisibility() == View.VISIBLE) captchaitem.setVisibility(View.GONE);
        loginOr.setText(R.string.login);

        if (!loginOr.isEnabled()) loginOr.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so ticks stop updating this screen's views once it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * The time of the back press that last showed the exit toast. The next press is compared
     * against it.
     */
    private long last;
    /**
     * The time of the most recent back press. getRed's listener reads it to measure the 5-second
     * window, and it stays 0 until back is pressed.
     */
    private long start;

    @Override
    public void onBackPressed() {

        start = System.currentTimeMillis();
        // A second press within 1000 ms sends the user to the home screen instead of finishing.
        // For example, presses at 0 and 800 ms go home, while a press at 1500 ms shows the toast
        // again and resets last.
        if ((System.currentTimeMillis() - last) <= 1000) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            Map<String, String> clickcontinuous = new HashMap<String, String>();
            clickcontinuous.put("3", "clickcontinuous");
            // Logs a clickregister analytics event with a one-entry map, like the other branches
            // and getRed.
            MobclickAgent.onEvent(getApplicationContext(), "clickregister", clickcontinuous);
        } else {
            Map<String, String> clickback = new HashMap<String, String>();
            clickback.put("1", "clickback");
            MobclickAgent.onEvent(getApplicationContext(), "clickregister", clickback);
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_LONG).show();
            last = System.currentTimeMillis();
        }
    }

    PacketView mPvPacket;
    RedGetView mRvRedGet;
    LinearLayout mLLcloseSoftkeyboard;

    /**
     * Shows the packet view and hides the keyboard-closing layout. Tapping "see" logs analytics,
     * then swaps the packet view for the RedGetView, whose close listener finishes this screen and
     * opens MainActivity.
     */
    private void getRed() {

        mPvPacket.show();
        mLLcloseSoftkeyboard.setVisibility(View.GONE);
        mPvPacket.setOnSeeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long end = System.currentTimeMillis();
                // The extra event fires only if the last back press came less than 5000 ms before
                // this tap. While start is still 0 the difference is huge, so it does not fire.
                if ((end - start) < 5000) {
                    Map<String, String> clickregister = new HashMap<String, String>();
                    clickregister.put("2", "5sget");
                    MobclickAgent.onEvent(getApplicationContext(), "clickregister", clickregister);
                }

                Map<String, String> clickregister = new HashMap<String, String>();
                clickregister.put("0", "clickrget");
                MobclickAgent.onEvent(getApplicationContext(), "clickregister", clickregister);
                mRvRedGet.setVisibility(View.VISIBLE);
                mPvPacket.setVisibility(View.GONE);
                mRvRedGet.show();
                mRvRedGet.setOnCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
    }


}
