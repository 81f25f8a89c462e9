/*
 * Extends the ID and Title parent with RID, Choice, Answer and a string Type, all set by the one
 * constructor.
 */
package com.syvotix.ieltsatoefl.model;

/**

 单个的阅读记录(题号)
 */
public class ItemQuestionSInReadLsit extends ItemQuestionInLsit {

    public String RID;
    public String Choice;
    public String Answer;
    public String Type;

    public ItemQuestionSInReadLsit(String ID, String title, String RID, String choice, String answer, String type) {
        super(ID, title);
        this.RID = RID;
        Choice = choice;
        Answer = answer;
        Type = type;
    }
}
