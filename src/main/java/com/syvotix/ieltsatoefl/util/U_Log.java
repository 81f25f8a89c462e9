/*
 * Logs errors through android.util.Log only while MyApp.Debug is true, using the shared tag unless
 * one is given; String.valueOf turns a null message into "null" before logging.
 */
package com.syvotix.ieltsatoefl.util;

import android.util.Log;

import com.syvotix.ieltsatoefl.MyApp;

/**
 * 调试日志，只在MyApp.Debug时输出
 */
public class U_Log {
    private static final String TAG = "ielts";

    public static void e(String msg) {
        if (MyApp.Debug)
            Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (MyApp.Debug)
            Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        if (MyApp.Debug)
            Log.e(TAG, "", e);
    }
}
