/*
 * Reads a loopj text response as a {code, data} envelope and turns it into typed hooks for a
 * subclass. Nonzero codes go to per-code hooks and blank data goes to onNullData. Other data is
 * decoded with Gson into the class that getType finds on the subclass, either as one object or
 * element by element as a list. A body that cannot be read as an envelope goes raw to
 * onSucceedString. Only onFailur and onNullData are abstract; every other hook does nothing unless
 * overridden.
 */
package com.syvotix.ieltsatoefl.model.networkbean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.syvotix.ieltsatoefl.util.U_Log;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * loopj(HttpUtil)的回调，与MyStringCallback按同样的规则拆 {code, data}：
 * code 0 且 data 为空 → onNullData；对象 → onSucceed；数组 → onSuccesss；其它 → onSucceedString；
 * code -1…-10 → onMinusX；网络/HTTP失败 → onFailur；每种情况最后都 dismissProgress
 */
public abstract class CallbackForasynchttp<T> extends TextHttpResponseHandler {

    final Gson gson = new Gson();

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        U_Log.e("请求错误可能网络原因", statusCode + "");
        onFailur();
        dismissProgress();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        U_Log.e("请求结果==", response);
        JSONTokener jsonParser = new JSONTokener(response);
        JSONObject httpdata;
        String data;
        try {
            // The cast fails when the top level is an array or scalar, and a missing code or data
            // key throws; both land in the catch below.
            httpdata = (JSONObject) jsonParser.nextValue();
            int code = httpdata.getInt("code");
            if (code == 0) {
                // getString hands back nested objects or arrays as their JSON text and a JSON null
                // as the text "null", which the emptiness check covers.
                data = httpdata.getString("data");
            } else {
                U_Log.e("请求失败 ", httpdata.toString());
                // Only these nine codes have hooks; -5, positive codes and any others reach only
                // dismissProgress.
                switch (code) {
                    case -1:
                        onMinusOne();
                        break;
                    case -2:
                        onMinusTwo();
                        break;
                    case -3:
                        onMinusThree();
                        break;
                    case -4:
                        onMinusFour();
                        break;
                    case -6:
                        onMinusSix();
                        break;
                    case -7:
                        onMinusSeven();
                        break;
                    case -8:
                        onMinusEight();
                        break;
                    case -9:
                        onMinusNine();
                        break;
                    case -10:
                        onMinusTen();
                        break;
                }
                dismissProgress();
                return;
            }
        } catch (Exception e) {
            onSucceedString(response);
            dismissProgress();
            U_Log.e(e);
            return;
        }

        // Blank, empty object, empty array and "null" all count as no data, e.g.
        // {"code":0,"data":[]} goes to onNullData, not to onSuccesss with an empty list.
        if (TextUtils.isEmpty(data) || TextUtils.equals(data, "{}") || TextUtils.equals(data, "[]") || TextUtils.equals(data, "null")) {
            U_Log.e("请求成功但data为空哇", data);
            onNullData();
            dismissProgress();
            return;
        }

        Class<T> type = getType();
        // Without a concrete class argument there is nothing to decode into, so data is passed as
        // text even when it starts with { or [.
        if (type == null || type == String.class) {
            onSucceedString(data);
        } else if (data.startsWith("{")) {
            onSucceed(gson.fromJson(data, type));
        } else if (data.startsWith("[")) {
            onSuccesss(jsonToArrayList(data, type));
        } else {
            onSucceedString(data);
        }

        dismissProgress();
    }

    protected abstract void onFailur();

    protected abstract void onNullData();

    protected void onSucceed(T data) {

    }

    protected void onSuccesss(ArrayList<T> data) {

    }

    protected void onSucceedString(String data) {

    }

    protected void dismissProgress() {

    }

    /**
     * 默认取匿名子类的泛型实参；没写泛型（raw）时为null，data按字符串交给onSucceedString
     */
    protected Class<T> getType() {
        // Reads the type argument written on the direct superclass, so new
        // CallbackForasynchttp<Word>(){} yields Word.class, while an argument such as List<Word>
        // is not a Class and gives null.
        Type genType = getClass().getGenericSuperclass();
        if (genType instanceof ParameterizedType) {
            Type t = ((ParameterizedType) genType).getActualTypeArguments()[0];
            if (t instanceof Class) {
                return (Class<T>) t;
            }
        }
        return null;
    }

    protected void onMinusOne() {

    }

    protected void onMinusTwo() {

    }

    protected void onMinusThree() {

    }

    protected void onMinusFour() {

    }

    protected void onMinusSix() {

    }

    protected void onMinusSeven() {

    }

    protected void onMinusEight() {

    }

    protected void onMinusNine() {

    }

    protected void onMinusTen() {

    }

    private ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        // Parses the array into JsonObjects first and then converts each with the target class, so
        // every element must be a JSON object; [1,2] does not fit this path.
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjects = gson.fromJson(json, type);
        ArrayList<T> arrayList = new ArrayList<>();
        for (JsonObject jsonObject : jsonObjects) {
            arrayList.add(gson.fromJson(jsonObject, clazz));
        }
        return arrayList;
    }
}
