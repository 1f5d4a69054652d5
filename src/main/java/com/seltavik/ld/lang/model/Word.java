package com.seltavik.ld.lang.model;

/**
 * A word (a masterword set, or a legacy pair_key key), a column header of the Potpourri grid (id and
 * name of a language), or a favourite entity known only by its id.
 */
public class Word {
    private int id;
    private String name;
    private String translation;
    private String phonetic;
    private String audioFileName;
    private String extra;
    private String imageName;
    /**
     * Stays 0 unless set, so a new word does not carry the free-word value 1.
     */
    private int accessLevel;
    /**
     * keySetId and languageId stay 0 until set. favourite starts false.
     */
    private int keySetId;
    private int languageId;
    private boolean favourite;

    public Word() {
    }

    /**
     * A favourite known only by its id: name and translation stay null.
     */
    public Word(int id) {
        this.id = id;
    }

    public Word(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Word(int id, String name, String translation) {
        this.id = id;
        this.name = name;
        this.translation = translation;
    }

    public int getId() {
        return id;
    }

    /**
     * setSetId replaces the id passed to a constructor.
     */
    public void setSetId(int id) {
        this.id = id;
    }

    /** The base-language text. */
    public String getName() {
        return name;
    }

    /**
     * setBaseText and setTargetText set what getName and getTranslation return.
     */
    public void setBaseText(String name) {
        this.name = name;
    }

    /** The target-language text (the rendering). */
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

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImage(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Returns the value given to setMeaning.
     */
    public String getAudioFileName() {
        return audioFileName;
    }

    /** masterword.is_sample: 1 = free word, open without a purchase. */
    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public int getKeySetId() {
        return keySetId;
    }

    public void setKeySetId(int keySetId) {
        this.keySetId = keySetId;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
