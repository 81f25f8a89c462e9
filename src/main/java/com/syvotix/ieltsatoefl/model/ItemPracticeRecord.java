/*
 * Plain record of many string fields and two int counts; the constructor sets only ID and Title
 * and leaves the rest null or 0.
 */
package com.syvotix.ieltsatoefl.model;

// 单个的题目记录(历次做题记录)
public class ItemPracticeRecord {
    public String ID,Title,LID,RID,WID,CorrectRate,SubmitTime,StartTime,EndTime,Answer,CreateTime;
    public int CorrectCount, ErrorCount;

    public ItemPracticeRecord(String ID, String title) {
        this.ID = ID;
        Title = title;
    }
}
