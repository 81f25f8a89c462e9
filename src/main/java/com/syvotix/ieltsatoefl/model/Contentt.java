/*
 * Plain holder of one item's text, counts and two flags, plus a list of related entries, each with
 * an int ID and a title.
 */
package com.syvotix.ieltsatoefl.model;

import java.util.List;

public class Contentt {
    public String CreateTime;
    public String Title;
    public int CollectedCount;
    public int LikedCount;
    public String Content;
    public boolean IsLiked;
    public boolean IsCollected;
    public List<RelatedDataBean> RelatedData;

    public static class RelatedDataBean {
        public int ID;
        public String Title;
    }
}
