package com.syvotix.ieltsatoefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvotix.ieltsatoefl.model.UserInfo;
import com.syvotix.ieltsatoefl.util.U_Des;
import com.syvotix.ieltsatoefl.util.U_SP;
import com.syvotix.ieltsatoefl.wxapi.MD5;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by the job tests: a fresh user on the replacement server, logged in as the app stores it, and waiting for the app's replies. */
public final class Jobs {
    private static final String USER_BASE = "http://api.example/ECI/waijiao/User_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0";

    /** Registers a fresh phone (password "secret1") through the server's actions and stores the login as ToLoginOrRegirstActivity does. */
    public static UserInfo login() {
        TestServer.start();
        String phone = TestServer.newPhone();
        get(USER_BASE + signed() + "&Action=GetTIGSMSCode&VerifyType=0&Type=0&SMSType=0&UserIP=127.0.0.1&Phone=" + U_Des.encipherPhone(phone));
        JsonObject reply = JsonParser.parseString(get(USER_BASE + signed() + "&Action=TIGUserRegester&UserPwd=secret1&Code="
                + server.Main.lastSmsCode(phone) + "&Phone=" + U_Des.encipherPhone(phone, "20140101"))).getAsJsonObject();
        UserInfo user = new Gson().fromJson(reply.get("data"), UserInfo.class);
        assertNotNull(reply.toString(), user);
        MyApp.uc_Uid = user.Uc_Uid;
        U_SP.saveUc_uid(user.Uc_Uid);
        U_SP.saveUser(user);
        U_SP.changeMM("secret1");
        return user;
    }

    /** Runs the main looper and lets replies from the network threads arrive, for ms milliseconds of real time. */
    public static void settle(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /** The activity the app started last, created and resumed. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen goes to the background and back: the last call its web view made to the process-wide timers. */
    public static String lastTimerCall(Activity a, WebView w) throws Exception {
        List<String> calls = new ArrayList<>();
        Object inner = ReflectionHelpers.getField(w, "mProvider");
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        ReflectionHelpers.setField(w, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (o, m, args) -> {
            if (m.getName().endsWith("Timers")) calls.add(m.getName());
            return m.invoke(inner, args);
        }));
        ReflectionHelpers.callInstanceMethod(a, "performPause");
        ReflectionHelpers.callInstanceMethod(a, "performResume", ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        return calls.get(calls.size() - 1);
    }

    /** A signed URL of a TO_IE_Base action of the app's server, as the app's screens call them. */
    static String api(String action) {
        return "http://api.example/ECI/TOEFL_IEITS/TO_IE_Base.ashx?AppKey=YOUR_APP_KEY&SafeVerity=0" + signed() + "&action=" + action;
    }

    /** The Auth and AuthTime parameters that sign a request to the app's server, as the app makes them. */
    static String signed() {
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        return "&Auth=" + MD5.getMessageDigest(("VerifyType" + t).getBytes()).toUpperCase() + "&AuthTime=" + U_Des.enciphertime(t);
    }

    private static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(url, e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
