/*
 * Plain holder of two public string fields, with no behaviour.
 */
package com.syvotix.ieltsatoefl.model;

public class Bannerr {
    public String ImageUrl;
    public String LinkUrl;
}
