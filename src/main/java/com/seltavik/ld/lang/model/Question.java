package com.seltavik.ld.lang.model;

import java.util.ArrayList;

/**
 * A question of the image and audio games: a masterword set with its word, its translation, its
 * audio clip, its image, and the wrong options the game draws for it.
 */
public class Question {
    private int wordId;
    private String word;
    private String translation;
    private String audioFileName;
    private String imageName;
    /**
     * Null until setWrongOptions is called.
     */
    private ArrayList<String> wrongOptions;

    public int getWordId() {
        return wordId;
    }

    /**
     * setSetId sets the id that getWordId returns.
     */
    public void setSetId(int wordId) {
        this.wordId = wordId;
    }

    public String getWord() {
        return word;
    }

    /**
     * setBaseText sets the text that getWord returns.
     */
    public void setBaseText(String word) {
        this.word = word;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    /** Segment 2 of the target-language cell: the word's audio clip, a file in <extractionPath>voice/. */
    public String getAudioFileName() {
        return audioFileName;
    }

    /**
     * setTargetText stores the audio file name that getAudioFileName returns. It does not set the
     * word or the translation.
     */
    public void setTargetText(String audioFileName) {
        this.audioFileName = audioFileName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImage(String imageName) {
        this.imageName = imageName;
    }

    public ArrayList<String> getWrongOptions() {
        return wrongOptions;
    }

    public void setWrongOptions(ArrayList<String> wrongOptions) {
        this.wrongOptions = wrongOptions;
    }
}
