/*
 * Plain holder of three strings and two booleans, all five set by its only constructor, with no
 * other behaviour.
 */
package com.syvotix.ieltsatoefl.model;

public class ItemReadafter {
    public String scoreThistime,whichPage,sentence;
    public boolean playor,recordedor;

    public ItemReadafter(String scoreThistime, String whichPage, String sentence, boolean playor, boolean recordedor) {
        this.scoreThistime = scoreThistime;
        this.whichPage = whichPage;
        this.sentence = sentence;
        this.playor = playor;
        this.recordedor = recordedor;
    }
}
