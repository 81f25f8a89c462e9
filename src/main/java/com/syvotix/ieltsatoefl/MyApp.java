/*
 * Application subclass that holds process-wide state in static fields: the app instance, the user
 * ids and server time offset that requests use, and one HttpProxyCacheServer. onCreate stores the
 * instance and loads uc_Uid, so getContext returns null until onCreate has run.
 */
package com.syvotix.ieltsatoefl;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.syvotix.ieltsatoefl.util.U_SP;

public class MyApp extends Application {
    /**
     * 数据库ID（UserInfo.Uc_Uid），几乎每个请求都作为UID发送
     */
    public static long uc_Uid;
    public static long uid;
    /**
     * 与服务器时间的差（秒），加到本机时间上再生成Auth/AuthTime
     */
    public static long TIMEfromServer;
    public static String IP;
    public static boolean Debug = BuildConfig.DEBUG;
    public static String markThisQuestionPracticed;

    private static MyApp app;
    private static HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // U_SP is set up with this context before the stored uc_Uid is read back from it.
        U_SP.initSP(this, "ielts");
        uc_Uid = U_SP.getUc_Uid();
    }

    public static Context getContext() {
        return app;
    }

    /**
     * 音频缓存代理，第一次用到时创建
     */
    public static synchronized HttpProxyCacheServer getProxy() {
        // Synchronized, so two threads calling this at once still share one proxy.
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(app);
        }
        return proxy;
    }
}
