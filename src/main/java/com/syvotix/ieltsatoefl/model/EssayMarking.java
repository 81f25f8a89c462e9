/*
 * Wraps an int result code and message around one nested record. The record holds int ids and a
 * fraction plus string fields, and nothing here has behaviour.
 */
package com.syvotix.ieltsatoefl.model;

public class EssayMarking {

    public int retCode;
    public String retMsg;
    public RetDataBean retData;

    public static class RetDataBean {
        public int ID;
        public int Fraction;
        public int UID;
        public int WID;
        public String CorrectionTime;
        public String WritingContent;
        public String ImgUrl;
        public String CorrectionContent;
        public String TeacherName;
    }
}
