/*
 * Looks up a word for the UI. U_db is read on the calling thread, then work moves to the main
 * thread, where a cache hit is shown directly and a miss triggers a GET through Requestt. The
 * response is parsed with Gson and rejected on a parse failure, a null result or a nonzero
 * errorCode; otherwise it is saved to U_db and shown. Each branch ends in one UITranslate call.
 */
package com.syvotix.ieltsatoefl.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.syvotix.ieltsatoefl.MyApp;
import com.syvotix.ieltsatoefl.interfaces.UITranslate;
import com.syvotix.ieltsatoefl.model.Translation;
import com.syvotix.ieltsatoefl.util.U_Log;
import com.syvotix.ieltsatoefl.util.U_db;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 查词：先查本地U_db，没有再请求词典服务（只回Translation的JSON，errorCode 0为查到），查到后存入U_db。
 * 在JS桥线程上调用，结果在主线程回调
 */
public class RequestTranslate {
    private static final String URL = "http://dict.example/translate?q=";

    public static void translate(final String word, final UITranslate ui) {
        final U_db db = U_db.getInstance(MyApp.getContext());
        // Spaces arrive as %20, so the cache is keyed on the decoded word, e.g. look%20up is
        // looked up as "look up", while the request below still sends the word as given.
        final Translation cached = db.getTranslation(word.replace("%20", " "));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cached != null) {
                    ui.showTranslation(cached);
                    return;
                }
                Requestt.get(URL + word, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        U_Log.e(e);
                        ui.translateErrs();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Translation translation;
                        try {
                            // Gson gives null for an empty body, which the check below treats as a
                            // failure.
                            translation = new Gson().fromJson(response, Translation.class);
                        } catch (Exception e) {
                            U_Log.e(e);
                            ui.translateErrs();
                            return;
                        }
                        if (translation == null || translation.errorCode != 0) {
                            ui.translateErrs();
                            return;
                        }
                        db.saveTranslation(translation);
                        ui.showTranslation(translation);
                    }
                });
            }
        });
    }
}
