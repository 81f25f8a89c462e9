package com.syvotix.ieltsatoefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.syvotix.ieltsatoefl.model.BACK;
import com.syvotix.ieltsatoefl.model.UserInfo;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.presenter.Requestt;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.wxapi.MD5;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The replacement server's accounts, through the app's own HttpUtil / Requestt, callbacks, U_Des and MD5 (hosts file from the pom). */
@RunWith(RobolectricTestRunner.class)
public class ServerAccountTest {
    private static final String USER_BASE = "http://api.example/ECI/waijiao/User_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&";
    private static final String TO_IE_BASE = "http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0&";

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void registerLogInAndReadUserInfo() throws Exception {
        String phone = TestServer.newPhone();
        assertEquals("null", call(false, USER_BASE, signed("Action", "CheckPhone", "Phone", phone), String.class).result);

        Rec<BACK> sms = call(false, USER_BASE, signed("Action", "GetTIGSMSCode", "VerifyType", "0", "Phone", U_Des.encipherPhone(phone),
                "Type", "0", "SMSType", "0", "UserIP", "127.0.0.1"), BACK.class);
        assertEquals("0", sms.data.code);
        String code = server.Main.lastSmsCode(phone);
        assertNotNull(code);

        String[] register = {"Action", "TIGUserRegester", "UVersion", "Version", "Phone", U_Des.encipherPhone(phone, "20140101"),
                "UserPwd", "secret1", "Code", code + "9", "Source", "test", "UserIP", "127.0.0.1"};
        assertEquals("-7", call(true, USER_BASE.replace("User_Base", "user_base"), signed(register), UserInfo.class).result);
        register[9] = code;
        UserInfo registered = call(true, USER_BASE.replace("User_Base", "user_base"), signed(register), UserInfo.class).data;
        assertTrue(registered.Uc_Uid != 0);
        assertEquals("-8", call(false, USER_BASE, signed("Action", "CheckPhone", "Phone", phone), String.class).result);

        UserInfo logged = call(false, USER_BASE + "&Action=SyvotixUserLogin&UserPhone=" + phone + "&UserPwd=secret1&UserIP=Version",
                null, UserInfo.class).data;
        assertEquals(registered.Uc_Uid, logged.Uc_Uid);

        final List<UserInfo> info = new ArrayList<>();
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        Requestt.post(TO_IE_BASE + "action=GetUserInfoByID&UID=" + logged.Uc_Uid + "&Auth=" + auth(t) + "&AuthTime=" + U_Des.enciphertime(t),
                new MyStringCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        info.add(data);
                    }

                    @Override
                    protected void onErr() {
                    }

                    @Override
                    protected void onNullData() {
                    }
                });
        for (long end = System.currentTimeMillis() + 10000; info.isEmpty() && System.currentTimeMillis() < end; ) idle();
        assertEquals(phone, info.get(0).Phone);
    }

    @Test
    public void loginErrorsAndRefusedAuth() throws Exception {
        String login = USER_BASE + "&Action=SyvotixUserLogin&UserPhone=";
        assertEquals("-4", call(false, login + TestServer.newPhone() + "&UserPwd=secret1&UserIP=Version", null, UserInfo.class).result);
        assertEquals("-6", call(false, login + "13800000000&UserPwd=wrong99&UserIP=Version", null, UserInfo.class).result);
        assertEquals("ok", call(false, login + "13800000000&UserPwd=123456&UserIP=Version", null, UserInfo.class).result);

        String old = String.valueOf(System.currentTimeMillis() / 1000 - 3600);
        RequestParams stale = new RequestParams();
        stale.put("Action", "CheckPhone");
        stale.put("Phone", TestServer.newPhone());
        stale.put("Auth", auth(old));
        stale.put("AuthTime", U_Des.enciphertime(old));
        assertEquals("-9", call(false, USER_BASE, stale, String.class).result);
    }

    private static String auth(String t) {
        return MD5.getMessageDigest(("VerifyType" + t).getBytes()).toUpperCase();
    }

    /** Params as the app builds them, with Auth and AuthTime of now. */
    private static RequestParams signed(String... kv) {
        RequestParams p = new RequestParams();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        p.put("AuthTime", U_Des.enciphertime(t));
        p.put("Auth", auth(t));
        return p;
    }

    private static <T> Rec<T> call(boolean post, String url, RequestParams params, Class<T> type) throws InterruptedException {
        Rec<T> rec = new Rec<>(type);
        if (post) HttpUtil.post(url, params, rec);
        else if (params == null) HttpUtil.get(url, rec);
        else HttpUtil.get(url, params, rec);
        for (long end = System.currentTimeMillis() + 10000; !rec.done && System.currentTimeMillis() < end; ) idle();
        return rec;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records which hook the reply reached: "ok" (with data), "null", "fail" or the error code. */
    static class Rec<T> extends CallbackForasynchttp<T> {
        final Class<T> type;
        String result;
        T data;
        boolean done;

        Rec(Class<T> type) {
            this.type = type;
        }

        @Override
        protected Class<T> getType() {
            return type;
        }

        @Override
        protected void onSucceed(T d) {
            data = d;
            result = "ok";
        }

        @Override
        protected void onSucceedString(String d) {
            result = "str:" + d;
        }

        @Override
        protected void onNullData() {
            result = "null";
        }

        @Override
        protected void onFailur() {
            result = "fail";
        }

        @Override
        protected void onMinusFour() {
            result = "-4";
        }

        @Override
        protected void onMinusSix() {
            result = "-6";
        }

        @Override
        protected void onMinusSeven() {
            result = "-7";
        }

        @Override
        protected void onMinusEight() {
            result = "-8";
        }

        @Override
        protected void onMinusNine() {
            result = "-9";
        }

        @Override
        protected void dismissProgress() {
            done = true;
        }
    }
}
