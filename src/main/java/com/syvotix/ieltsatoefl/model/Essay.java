/*
 * Writing-task model that reuses the reading-question fields and adds the model essay text.
 */
package com.syvotix.ieltsatoefl.model;

/**
 * 写作题：题目的字段同阅读题，另有范文
 */
public class Essay extends QuestionReadL {
    public String ModelEssay;

    public Essay() {
        super(null, null, null, null);
    }
}
