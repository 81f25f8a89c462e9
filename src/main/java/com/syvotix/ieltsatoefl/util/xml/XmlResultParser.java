/*
 * Reads a speech-evaluation XML string in a single pass with a pull parser and builds a Result
 * from its sentences and their words. The only state carried from one event to the next is the
 * current sentence. It is set on a sentence start tag and cleared on that sentence's end tag, so a
 * word attaches only to the sentence around it. Any parse or number error is logged and gives
 * null. So does input with no result element or no sentence.
 */
package com.syvotix.ieltsatoefl.util.xml;

import android.util.Xml;

import com.syvotix.ieltsatoefl.util.U_Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 解析语音评测的XML结果：
 * xml_result / read_sentence / rec_paper / read_chapter(total_score) / sentence(content,total_score) / word(content,total_score)
 * 不是read_sentence结果、没有句子或解析出错时返回null
 */
public class XmlResultParser {

    public Result parse(String xml) {
        Result result = null;
        Sentence sentence = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("read_sentence".equals(tag) || "read_chapter".equals(tag)) {
                        // 外层read_sentence开始一个结果，带total_score的那层（read_chapter或内层read_sentence）给总分
                        if (result == null) {
                            result = new Result();
                        }
                        // Only an element that carries total_score sets the totals, and if several
                        // carry one, the last one read wins. The outer read_sentence in the sample
                        // has no total_score, so read_chapter supplies 4.3 and the content "good
                        // morning".
                        String score = parser.getAttributeValue(null, "total_score");
                        if (score != null) {
                            result.total_score = Float.parseFloat(score);
                            result.content = parser.getAttributeValue(null, "content");
                        }
                    } else if ("sentence".equals(tag) && result != null) {
                        sentence = new Sentence();
                        sentence.content = parser.getAttributeValue(null, "content");
                        sentence.total_score = score(parser);
                        result.sentences.add(sentence);
                    } else if ("word".equals(tag) && sentence != null) {
                        String content = parser.getAttributeValue(null, "content");
                        // 静音、杂音不是句子里的词，跳过，好让词和句子按位置对上
                        if (!"sil".equals(content) && !"silv".equals(content) && !"fil".equals(content)) {
                            Word word = new Word();
                            word.content = content;
                            word.total_score = score(parser);
                            sentence.words.add(word);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "sentence".equals(parser.getName())) {
                    sentence = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            U_Log.e(e);
            return null;
        }
        if (result == null || result.sentences.isEmpty()) {
            return null;
        }
        return result;
    }

    /**
     * A missing total_score counts as 0, so a word without the attribute scores 0.0. A value that
     * is present but unreadable throws, and parse then returns null.
     */
    private float score(XmlPullParser parser) {
        String score = parser.getAttributeValue(null, "total_score");
        return score == null ? 0 : Float.parseFloat(score);
    }
}
