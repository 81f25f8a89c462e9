/*
 * One speech-evaluation result: the evaluated content, its total score and per-sentence entries,
 * with the list initialised empty.
 */
package com.syvotix.ieltsatoefl.util.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音评测（read_sentence，complete等级）的结果：总分（0~5）和各句各词的得分
 */
public class Result {
    public String content;
    public float total_score;
    public List<Sentence> sentences = new ArrayList<>();
}
