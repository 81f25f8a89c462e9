/*
 * Holds one scored sentence from a speech result, with its scored words kept in order.
 */
package com.syvotix.ieltsatoefl.util.xml;

import java.util.ArrayList;

/**
 * 评测结果里的一句
 */
public class Sentence {
    public String content;
    public float total_score;
    public ArrayList<Word> words = new ArrayList<>();
}
