/*
 * Turns a JSON response string into typed callbacks for subclasses. onResponse reads the top-level
 * "code": non-zero codes go to a matching onMinus hook, and code 0 takes the "data" text. That
 * text goes to onNullData when it is empty, to onSuccess when it is an object, to onSuccesss when
 * it is an array, and to onSucceedString otherwise. The target class comes from the subclass's
 * generic superclass by reflection, so a subclass needs a concrete type argument. dismissProgress
 * runs after the callback in each branch of onResponse and in onError.
 */
package com.syvotix.ieltsatoefl.model.networkbean;

import android.text.TextUtils;

import com.syvotix.ieltsatoefl.util.U_Log;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class MyStringCallback<T> extends StringCallback {

    /**
     * A single Gson instance serves both the object parse and jsonToArrayList.
     */
    final Gson gson = new Gson();

    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }

    /**
     * Transport failures arrive here instead of in onResponse; subclasses get onErr and then
     * dismissProgress.
     */
    @Override
    public void onError(Call call, Exception e, int id) {
        e.printStackTrace();
        U_Log.e("请求错误可能网络原因", "");
        onErr();
        dismissProgress();
    }


    @Override
    public void onResponse(String response, int id) {
        U_Log.e("请求结果==", response);
        // nextValue returns whatever top-level value the text holds, so the cast below fails for a
        // top-level array or bare string.
        JSONTokener jsonParser = new JSONTokener(response);
        JSONObject httpdata = null;
        String data;
        // Any exception here goes to the catch, which passes the raw response to onSucceedString:
        // text that is not an object, a missing "code", or a missing "data" when code is 0.
        try {
            httpdata = (JSONObject) jsonParser.nextValue();
            int code = httpdata.getInt("code");
            if (code == 0) {
                // getString returns a nested object or array as its JSON text, so the prefix
                // checks below can tell "{...}" from "[...]".
                data = httpdata.getString("data");//有可能data=[{},{}]
            } else {
                // errcode:-9验证secret未通过，-8 验证token失败 -7服务器错误 -3服务器错误 -2验证key未通过 -1参数有误或不全 -4无数据
                U_Log.e("请求失败 ", httpdata.toString());
                // Codes with no case, such as -5 or 1, call no hook but still dismiss progress and
                // return.
                switch (code) {
                    case -9:
                        onMinusNine();
                        break;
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
                    case -8:
                        onMinusEight();
                        break;
                    case -7:
                        onMinusSeven();
                        break;
                }
                dismissProgress();
                return;
            }
        } catch (Exception e) {
            onSucceedString(response);
            dismissProgress();
            e.printStackTrace();
            return;
        }

        //判断是 数组 or 对象
        if (TextUtils.isEmpty(data)||TextUtils.equals(data,"{}")||TextUtils.equals(data,"[]")||TextUtils.equals(data,"null")) {
            // A JSON null in "data" arrives as the text null, and an empty array "[]" lands here
            // too, so onSuccesss never receives an empty list.
            U_Log.e("请求成功但data为空哇", data);
            onNullData();
            dismissProgress();
            return;
        }

        try {
            if (data.startsWith("{")) {
                // Data that does not fit the type goes to onErr below, then progress is dismissed.
                onSuccess(gson.fromJson(data, getTypeAuto()));
            } else if (data.startsWith("[")) {
                // onSuccesss, with three s, takes the list; onSuccess takes the single object.
                onSuccesss(jsonToArrayList(data, getTypeAuto()));
            } else {
                // Anything else, such as a bare number or quoted string, is handed over as text.
                onSucceedString(data);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
            onErr();
        }

        dismissProgress();
    }

    protected void onMinusNine() {

    }

    protected void onMinusOne() {

    }

    protected void onSucceedString(String data) {

    }

    protected void dismissProgress() {

    }

    protected void onSuccesss(ArrayList<T> data) {

    }

    protected void onMinusTwo() {

    }

    protected void onMinusThree() {

    }

    protected void onMinusFour() {

    }

    protected void onMinusEight() {

    }

    protected void onMinusSeven() {

    }


    @Override
    public void inProgress(float progress, long total, int id) {

    }

    /**
     * Subclasses must handle parse and transport failures.
     */
    protected abstract void onErr();

    /**
     * Subclasses must handle code 0 with empty, null, "{}" or "[]" data.
     */
    protected abstract void onNullData();


    public void onSuccess(T data) {

    }

    @Deprecated
    protected Class<T> getType() {
        return null;
    }

    /**
     * 普通对象请求结果的type
     */
    private Class<T> getTypeAuto() {
        // Works when the runtime class directly extends this one with a concrete argument. For
        // example, new MyStringCallback<UserInfo>(){} gives MyStringCallback<UserInfo>, so c is
        // UserInfo. Without a type argument, the ParameterizedType cast throws ClassCastException,
        // which the JsonParseException catch does not cover.
        Type genType = getClass().getGenericSuperclass();//获取泛型type
        Class<T> c = (Class<T>) ((ParameterizedType) genType).getActualTypeArguments()[0];//获取泛型的具体类型
        U_Log.e("请求的数据(数组)的 类型", c.getName());
        //在子类使用时最好加上<定义类型>,否则getActualTypeArguments()获取不到泛型类型
        return c;
    }


    /*
     * json数组字符串转化成clazz类型对象的列表
     */
    private ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        //1.得到list<JsonObject>
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        // Parses the whole array first as JsonObject elements because T is erased at runtime, so
        // each element is then converted with the Class taken from getTypeAuto.
        ArrayList<JsonObject> jsonObjects = gson.fromJson(json, type);
        //2.遍历jsonObjects
        ArrayList<T> arrayList = new ArrayList<>();
        // Each element is parsed separately into clazz; an element that is not an object fails the
        // first parse, which onResponse hands to onErr.
        for (JsonObject jsonObject : jsonObjects) {
            arrayList.add(gson.fromJson(jsonObject, clazz));
        }
        return arrayList;
    }

}
