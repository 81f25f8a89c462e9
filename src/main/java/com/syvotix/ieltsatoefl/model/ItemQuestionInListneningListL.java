/*
 * Adds an int Status to the parent's ID and Title, set by the constructor.
 */
package com.syvotix.ieltsatoefl.model;

public class ItemQuestionInListneningListL extends ItemQuestionInLsit{
    public int Status;

    public ItemQuestionInListneningListL(String ID, String title, int status) {
        super(ID, title);
        Status = status;
    }
}
