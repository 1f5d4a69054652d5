package com.seltavik.ld.lang.model;

/** A word's texts: word, rendering (translation), phonetic and its audio clip's file name. */
public class Word2 {
    private int id;
    private String word;
    private String translation;
    private String phonetic;
    private String audioFileName;
    private String imagePath;

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    /**
     * setBaseText fills getWord and setTargetText fills getTranslation.
     */
    public void setBaseText(String word) {
        this.word = word;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTargetText(String translation) {
        this.translation = translation;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    /** Segment 2 of the target-language cell: the word's audio clip, a file in <extractionPath>voice/. */
    public void setMeaning(String audioFileName) {
        this.audioFileName = audioFileName;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Returns the value given to setMeaning.
     */
    public String getAudioFileName() {
        return audioFileName;
    }
}
