package com.seltavik.ld.lang.model;

import java.util.ArrayList;

/**
 * A language or a category in a selection list: id, name (display name), english name, and the
 * list's flags; user categories (Staples) also carry their tagged words.
 */
public class LanguageItem {
    private int id;
    private String name;
    private String englishName;
    private String displayName;
    /**
     * The int flags come from the row. The boolean active, locked and selected are the list's own
     * state, so setActive does not change getIsActive.
     */
    private int isActive;
    private int isExisting;
    private boolean active;
    private boolean locked;
    private boolean selected;
    private ArrayList<Word> words;

    /**
     * isExisting stays 0 here, so the item reads as a user-made category (see getIsExisting).
     */
    public LanguageItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public LanguageItem(int id, String name, int isExisting) {
        this(id, name);
        this.isExisting = isExisting;
    }

    public LanguageItem(int id, String name, String englishName, int isActive) {
        this(id, name);
        this.englishName = englishName;
        this.isActive = isActive;
        // The package's own user categories (LanguageDatabase.getUserCategories) pass 1 here: they exist in the package.
        this.isExisting = isActive;
    }

    /**
     * isActive and isExisting stay 0 with this constructor.
     */
    public LanguageItem(int id, String name, String englishName, String displayName) {
        this(id, name);
        this.englishName = englishName;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEnglishName() {
        return englishName;
    }

    /** The name in the current base language. */
    public String getDisplayName() {
        return displayName;
    }

    public int getIsActive() {
        return isActive;
    }

    /** 0 for a user-made category, which can be renamed or deleted. */
    public int getIsExisting() {
        return isExisting;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The list is kept as given, not copied.
     */
    public void setWords(ArrayList<Word> words) {
        this.words = words;
    }
}
