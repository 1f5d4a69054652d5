package com.seltavik.ld.lang.model;

/**
 * A category of the language DB with its image, its word count, its English name (as masterword.category
 * holds it) and its count of free (is_sample) words.
 */
public class Category {
    private int id;
    private String name;
    private String imagePath;
    /**
     * Stays 0 until setEntryCount is called.
     */
    private int entryCount;
    /**
     * Stays null until setNameEnglish is called.
     */
    private String nameEnglish;
    /**
     * Stays 0 until setFreeCount is called, so a category built without it reports itself as
     * locked.
     */
    private int freeCount;

    public Category(int id, String name, String imagePath) {
        this.id = id;
        this.name = name;
        this.imagePath = imagePath;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    public String getNameEnglish() {
        return nameEnglish;
    }

    public void setNameEnglish(String nameEnglish) {
        this.nameEnglish = nameEnglish;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    /** A category without free words is open only to premium users. */
    public boolean isLocked() {
        return freeCount == 0;
    }
}
