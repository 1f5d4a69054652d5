/*
 * Holds one language's id, name, image path and code, which are fixed at construction, plus
 * optional translated names and three mutable list-state values. The six-argument constructor
 * chains to the four-argument one and adds the translated names. None of those six values has a
 * setter, so they change only by building a new object.
 */
package com.seltavik.ld.lang.model;

/**
 * A row of ctrl_language: key_type_id, key_type_name, key_type_image (a file name or a full image path),
 * key_code, key_type_translation and the language's name in the current base language (display name).
 */
public class Language {
    private int id;
    private String name;
    private String imagePath;
    private String code;
    private String translationName;
    private String displayName;
    /**
     * Set only through setRowCount, so it stays 0 until that is called.
     */
    private int count;
    /**
     * No constructor sets selected or unlocked, so both start false.
     */
    private boolean selected;
    private boolean unlocked;

    public Language() {
    }

    public Language(int id, String name, String imagePath, String code) {
        this.id = id;
        this.name = name;
        this.imagePath = imagePath;
        this.code = code;
    }

    public Language(int id, String name, String imagePath, String code, String translationName, String displayName) {
        // With the four-argument constructor, translationName and displayName stay null.
        this(id, name, imagePath, code);
        this.translationName = translationName;
        this.displayName = displayName;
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

    public String getCode() {
        return code;
    }

    public String getTranslationName() {
        return translationName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getCount() {
        return count;
    }

    public void setRowCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
