/*
 * Dictionary lookup result in the shape Gson reads from the translation service. It is
 * Serializable down to its nested beans so U_db can store it whole, and RequestTranslate treats
 * errorCode 0 as a hit.
 */
package com.syvotix.ieltsatoefl.model;

import java.io.Serializable;
import java.util.List;

/**
 * 查词结果，U_db序列化存到本地
 */
public class Translation implements Serializable {
    public BasicBean basic;
    public String query;
    public int errorCode;
    public List<String> translation;
    public List<WebBean> web;

    public Translation() {
    }

    public Translation(BasicBean basic, String query, int errorCode, List<String> translation, List<WebBean> web) {
        this.basic = basic;
        this.query = query;
        this.errorCode = errorCode;
        this.translation = translation;
        this.web = web;
    }

    public static class BasicBean implements Serializable {
        public String phonetic;
        public List<String> explains;
    }

    public static class WebBean implements Serializable {
        public String key;
        public List<String> value;

        @Override
        public String toString() {
            // Prints key:value using the list's own format, e.g. key run with value [sprint, dash]
            // prints run:[sprint, dash].
            return key + ":" + value;
        }
    }
}
