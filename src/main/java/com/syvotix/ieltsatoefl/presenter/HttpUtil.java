/*
 * Static entry points that hand a URL, optional RequestParams and a CallbackForasynchttp to one
 * shared loopj AsyncHttpClient. The client runs the request asynchronously and reports back
 * through the callback's envelope parsing.
 */
package com.syvotix.ieltsatoefl.presenter;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;

/**
 * loopj的GET/POST；回调在发起请求的（主）线程上。params里放了File时POST为multipart
 */
public class HttpUtil {
    /**
     * Shared by all four methods, so any client setting applies to every request.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, CallbackForasynchttp callback) {
        client.get(url, callback);
    }

    public static void get(String url, RequestParams params, CallbackForasynchttp callback) {
        client.get(url, params, callback);
    }

    public static void post(String url, CallbackForasynchttp callback) {
        client.post(url, callback);
    }

    public static void post(String url, RequestParams params, CallbackForasynchttp callback) {
        client.post(url, params, callback);
    }
}
