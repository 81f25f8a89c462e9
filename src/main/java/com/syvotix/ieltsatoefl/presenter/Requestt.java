/*
 * Static helpers that build an OkHttpUtils GET or POST from a complete URL and execute it
 * asynchronously. The type of the callback passed in decides how the body is decoded.
 */
package com.syvotix.ieltsatoefl.presenter;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

/**
 * OkHttpUtils的请求，参数都已在URL里
 */
public class Requestt {

    public static void post(String url, Callback callback) {
        OkHttpUtils.post().url(url).build().execute(callback);
    }

    public static void get(String url, Callback callback) {
        OkHttpUtils.get().url(url).build().execute(callback);
    }

    /**
     * 下载：FileCallBack存成文件，BitmapCallback解成图片
     */
    public static void download(String url, Callback<?> callback) {
        OkHttpUtils.get().url(url).build().execute(callback);
    }
}
