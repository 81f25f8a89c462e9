/*
 * Wraps a single public string field named like the class.
 */
package com.syvotix.ieltsatoefl.model;

public class ID {
    public String ID;
}
