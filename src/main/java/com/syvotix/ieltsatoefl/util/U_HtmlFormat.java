/*
 * Wraps an HTML fragment, inserted unescaped, in a full UTF-8 page with a fixed device-width
 * viewport and CSS that shrinks wide images and wraps long words.
 */
package com.syvotix.ieltsatoefl.util;

/**
 * 把服务器给的HTML片段包成完整页面：有viewport，图片按屏宽缩放
 */
public class U_HtmlFormat {

    public static String getNewContent(String htmltext) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100%;width:auto;height:auto;}body{word-wrap:break-word;}</style>"
                + "</head><body>" + htmltext + "</body></html>";
    }
}
