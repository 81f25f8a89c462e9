/*
 * Static helpers that read and write one active SharedPreferences store: account fields, the login
 * id, settings switches, a first-launch flag and per-key flags. initSP must run before any other
 * call, because every method works on the shared field mSp. initSP(Context, name) also registers
 * the store by name, so getSP can switch back to it later. Writes build an editor, put values and
 * hand it to SharedPreferencesCompat, which uses apply when it can and commit otherwise. When a
 * key is missing, most getters return fixed defaults: "" for text, 0 for ids, and true for the
 * push and auto-download switches.
 */
package com.syvotix.ieltsatoefl.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvotix.ieltsatoefl.model.UserInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 存到xml文件
 *
 */
public class U_SP {

    /**
     * The store that every method reads and writes; it stays null until initSP or getSP sets it.
     */
    private static SharedPreferences mSp;
    /**
     * Stores opened by name through initSP(Context, String); a later call with the same name
     * replaces that entry.
     */
    public static Map<String, SharedPreferences> sps = new HashMap<String, SharedPreferences>();

    /**
     * Sets the active store without registering it in sps, so getSP cannot return to it by name.
     */
    public static void initSP(SharedPreferences sp) {
        mSp = sp;
    }
    public static void initSP(Context context, String xmlName) {
        mSp = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        sps.put(xmlName, mSp);
    }
    public static SharedPreferences getSP(String xmlName) {
        // Also makes the looked-up store the active one; for a name that was never registered it
        // returns null and leaves mSp null.
        return mSp = sps.get(xmlName);
    }
    public static void saveOrUpdateString(String key, String value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(key, value);
        SharedPreferencesCompat.apply(editor);
    }
    public static void saveOrUpdateInt(String key, int value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(key, value);
        SharedPreferencesCompat.apply(editor);
    }
    public static String getString(String key){
        // Returns null, not "", for a missing key, unlike the named getters further down.
        return mSp.getString(key, null);

    }
    /**
     * 移除某个key值已经对应的值
     *
     * @param key
     */
    public static void delete(String key) {
        mSp.edit().remove(key).apply();

    }


    /**
     * 清除所有数据
     */
    public static void clearAll() {
        // Removes every key in the active store, including the login id and the switches, which
        // then read back as their defaults.
        mSp.edit().clear().apply();
    }

    /**
     * 查询某个key是否已经存在
     *
     * @param key
     * @return
     */
    public static boolean contains(String key) {
        return mSp.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @return
     */
    public static Map<String, ?> getAll() {
        return mSp.getAll();
    }

    /**
     * 按值的类型保存或更新，其他类型以toString保存
     * @param key
     * @param object
     */
    public static void saveUpdate(String key, Object object) {
        // The put method is chosen from the runtime class: 5 goes to putInt, 5L to putLong, and
        // 5.0 (a Double) falls through to putString as "5.0". object must not be null, because the
        // else branch calls toString.
        SharedPreferences.Editor editor = mSp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Chooses between apply and commit for an editor; the Method is looked up once, when the class
     * is first used.
     */
    private static class SharedPreferencesCompat {
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         *
         * @return
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                // Returns null if Editor has no public apply(), and apply(editor) then falls back
                // to commit.
                return clz.getMethod("apply");
            } catch (Exception e) {
            }

            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         *
         * @param editor
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply queues the disk write and returns at once; if the reflective call
                    // fails, control drops to commit below, which writes synchronously.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (Exception e) {

            }
            editor.commit();
        }

    }

    /**
     * 首次保存或更新，保存其他信息，如 手机号，昵称，头像，考试时间，目标分数
     * @param userInfo
     */
    public static void saveUser(UserInfo userInfo) {
        // Writes the profile under uid, phone, name, testtime, targetscore and Img, the same keys
        // getUser reads. It does not touch Uc_Uid, so it does not change hasLogined.
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong("uid", userInfo.UID);
        editor.putString("phone", userInfo.Phone);
        editor.putString("name", userInfo.Name);
        editor.putString("testtime", userInfo.TestTime);
        editor.putString("targetscore", userInfo.TargetScore);
        editor.putString("Img", userInfo.Img);
        U_Log.e("sp存储了头像URL" + userInfo.Img);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 更改头像URL存到sp
     * @param img
     */
    public static void changeImg(String img) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString("Img",img);
        U_Log.e("sp更新了头像URL",img);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 改变密码后：明文密码不存到sp（没有地方读它），并清掉以前存下的
     * @param password
     */
    public static void changeMM(String password) {
        SharedPreferences.Editor editor = mSp.edit();
        // Removes the stored password entry, so getPassword and getMM return "" afterwards.
        editor.remove("password");
        SharedPreferencesCompat.apply(editor);
    }


    /**
     * 是否接受推送的状态存到sp
     * @param acceptPush
     */
    public static void saveAcceptPushOr(boolean acceptPush) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean("AcceptPushOr",acceptPush);
        SharedPreferencesCompat.apply(editor);
        // The read right after apply already sees the new value, because apply updates the
        // in-memory map before the disk write finishes.
        U_Log.e("AcceptPushOr", getAcceptPushOr()+"");
    }
    /**
     * 自动下载的状态存到sp
     * @param autoLoad
     */
    public static void saveAutoLoadOr(boolean autoLoad) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean("AutoLoadOr",autoLoad);
        SharedPreferencesCompat.apply(editor);
        U_Log.e("AutoLoadOr", getAutoLoadOr()+"");
    }

    /**
     * 判断自动下载的开关情况
     * @return
     */
    public static boolean getAutoLoadOr() {
        // Defaults to true when the switch was never saved; getAcceptPushOr below works the same
        // way.
        return mSp.getBoolean("AutoLoadOr", true);
    }
    /**
     * 判断是否接受推送的开关情况
     * @return
     */
    public static boolean getAcceptPushOr() {
        return mSp.getBoolean("AcceptPushOr", true);
    }

    public static void changeImgg(String imgg) {
        SharedPreferences.Editor editor = mSp.edit();
        // Uses the key "Imgg", which is separate from the "Img" key written by saveUser and
        // changeImg.
        editor.putString("Imgg",imgg);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 从文件中获得信息
     *
     * @return
     */
    public static UserInfo getUser() {
        // Missing keys give 0 for uid and "" for each text field; the constructor receives Img
        // before testtime and targetscore.
        return new UserInfo(
        mSp.getLong("uid", 0),
        mSp.getString("phone", ""),
        mSp.getString("name", ""),
        mSp.getString("Img",""), mSp.getString("testtime",""), mSp.getString("targetscore","")
        );

    }


    /**
     * 是否已经登录(靠Uc_Uid判断)
     */
    public static boolean hasLogined() {
        // Only Uc_Uid decides this. saveUc_uid with a non-zero id makes it true, logout writes 0
        // and makes it false, and a missing key also counts as 0.
        long uc_uid = mSp.getLong("Uc_Uid", 0);
        return uc_uid != 0;
    }

    /**
     * 描述：从存储中返回一个的缓存数据.
     *
     * @return Object the persistence data.对应原始的实体Object
     */
    public static Object get(String key, Object defaultObject) {
        // The return type follows defaultObject: get("score", 0) returns an Integer and
        // get("name", "") returns a String. A null default, or another type such as Double, leaves
        // res null. If the key holds a different type than the default, the platform getter throws
        // ClassCastException.
        Object res = null;
        if (defaultObject != null) {
            if (defaultObject instanceof String) {

                res = mSp.getString(key, (String) defaultObject);

            } else if (defaultObject instanceof Integer) {
                res = mSp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                res = mSp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                res = mSp.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                res = mSp.getLong(key, (Long) defaultObject);
            }
        }
        return res;

    }

    public static String getNickName() {
        return mSp.getString("name", "");
    }

    public static String getPassword() {
        return mSp.getString("password", "");
    }

    public static String getMM() {
        return mSp.getString("password", "");
    }

    public static String getPhone() {
        return mSp.getString("phone", "");
    }

    public static String getImg(){
        return mSp.getString("Img","");
    }

    public static long getUc_Uid() {
        return mSp.getLong("Uc_Uid", 0);
    }

    public static String getImgg(){
        return mSp.getString("Imgg","");
    }

    public static void changeName(String name) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString("name",name);
        U_Log.e("sp更新了昵称","");
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 更新账号信息
     * @param name
     */
    public static void changeAccount(String name) {
        SharedPreferences.Editor editor = mSp.edit();
        // Stored under its own key "account", separate from the "name" key that changeName writes.
        editor.putString("account",name);
        U_Log.e("sp更新了昵称","");
        SharedPreferencesCompat.apply(editor);
    }

    /**
     *更新考试时间
     */
    public static void changeTestTime(String testtimesetted) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString("testtime",testtimesetted);
        U_Log.e("sp重置了考试时间","");
        SharedPreferencesCompat.apply(editor);
    }
    /**
     *更新考试目标
     */
    public static void changeTargetScore(String targetScore) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString("targetscore",targetScore);
        U_Log.e("sp重置了考试目标","");
        SharedPreferencesCompat.apply(editor);
    }

    public static String getTargetScore() {
        return mSp.getString("targetscore", "");
    }

    /**
     * 注销登录
     */
    public static void logout() {
        SharedPreferences.Editor editor = mSp.edit();
        // Writes 0 instead of removing the key; either way hasLogined becomes false, and the
        // profile fields stay stored.
        editor.putLong("Uc_Uid", 0L);
        SharedPreferencesCompat.apply(editor);
    }

    public static int getInt(String key) {
        // Returns 0 when the key is missing.
        return mSp.getInt(key, 0);
    }

    public static String getTestTime() {
        return mSp.getString("testtime", "");
    }

    /**
     * 登录时仅保存Uc_Uid
     * @param uc_Uid
     */
    public static void saveUc_uid(long uc_Uid) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong("Uc_Uid",uc_Uid);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 是不是开启app第一次
     * @return
     */
    public static boolean openFirstTime() {
        // Reads the same key string that openfisrttimenot writes, trailing space included; it
        // returns true until that call has been made.
        return mSp.getBoolean("false ", true);
    }
    /**
     * 设置不是第一次了
     */
    public static void openfisrttimenot() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean("false ",false);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 云题库做标记
     * @param keyTobeytb
     */
    public static void YTBToBe(String keyTobeytb) {
        SharedPreferences.Editor editor = mSp.edit();
        // The caller's string is the key itself, so it shares one namespace with every other entry
        // in this store; YTBBeen returns false until the key is set.
        editor.putBoolean(keyTobeytb,true);
        SharedPreferencesCompat.apply(editor);
    }
    /**
     * 得到云题库标记
     * @param keyUcuid
     * @return
     */
    public static boolean YTBBeen(String keyUcuid) {
        return mSp.getBoolean(keyUcuid, false);
    }




}
