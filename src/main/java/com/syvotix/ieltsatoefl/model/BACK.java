/*
 * Plain holder of four string fields, with no behaviour.
 */
package com.syvotix.ieltsatoefl.model;

/**
 *    退款
 */

public class BACK {

    public String msg;
    public String code;
    public String retCode;
    public String retMsg;

}
