/*
 * Holds one scored word within a sentence of a speech result.
 */
package com.syvotix.ieltsatoefl.util.xml;

/**
 * 评测结果里的一个词
 */
public class Word {
    public String content;
    public float total_score;
}
