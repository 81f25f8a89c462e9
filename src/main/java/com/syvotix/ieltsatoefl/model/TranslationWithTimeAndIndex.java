/*
 * Extends Translation with a collection time string and an index equal to the first character of
 * the query; for example, query "apple" gives index "a".
 */
package com.syvotix.ieltsatoefl.model;

import java.io.Serializable;
import java.util.List;

public class TranslationWithTimeAndIndex extends Translation implements Serializable {
    public String time_collected;
    public String index;

    public TranslationWithTimeAndIndex(BasicBean basic, String query, int errorCode, List<String> translation, List<WebBean> web,String time_collected) {
        super(basic, query, errorCode, translation, web);
        this.time_collected=time_collected;
        // substring(0, 1) throws on an empty query, and a null query raises NullPointerException.
        index = query.substring(0, 1);
    }

    /**
     * Here query is the inherited field, so index depends on the superclass constructor having
     * stored t.query.
     */
    public TranslationWithTimeAndIndex(Translation t,String time_collected) {
        super(t.basic, t.query, t.errorCode, t.translation, t.web);
        this.time_collected=time_collected;
        index = query.substring(0, 1);
    }
}
