package com.seltavik.ld.lang.model;

/**
 * A pair of the match games: a target-language word with its base-language translation (word match) or
 * with its image (image match), and whether the player has matched it yet.
 */
public class Question2 {
    private int setId;
    private String word;
    private String translation;
    private String imageName;
    /**
     * Starts false for every pair and changes only through setMatched.
     */
    private boolean matched;

    public void setSetId(int setId) {
        this.setId = setId;
    }

    public String getWord() {
        return word;
    }

    /**
     * setTargetText fills getWord (the target-language side) and setBaseText fills getTranslation.
     */
    public void setTargetText(String word) {
        this.word = word;
    }

    public String getTranslation() {
        return translation;
    }

    public void setBaseText(String translation) {
        this.translation = translation;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImage(String imageName) {
        this.imageName = imageName;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }
}
