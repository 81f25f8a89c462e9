/*
 * Holds two string fields and no logic; any numeric use needs parsing first.
 */
package com.syvotix.ieltsatoefl.model;

public class Itemtobapayedwithredpackage {
    public String DeleteSuccessCount;
    public String UnPayOrderCount;
}
