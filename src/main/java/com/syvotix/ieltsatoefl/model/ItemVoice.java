/*
 * Holds four strings set once by the constructor; unlike most models here it is neither Parcelable
 * nor Serializable, and likeHowMany is kept as text rather than a number.
 */
package com.syvotix.ieltsatoefl.model;

public class ItemVoice {
    public String urlOfVoice;
    public String urlOfhead;
    public String nickName;
    public String likeHowMany;

    public ItemVoice(String urlOfVoice, String urlOfhead, String nickName, String likeHowMany) {
        this.urlOfVoice = urlOfVoice;
        this.urlOfhead = urlOfhead;
        this.nickName = nickName;
        this.likeHowMany = likeHowMany;
    }
}
