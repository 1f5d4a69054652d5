package com.seltavik.ld.lang.model;

/** A row of the user DB's user_category: id, name, English name, is_active and the word-of-the-day flag. */
public class CategoryItem {
    private int id;
    private String name;
    private String englishName;
    private int status;
    private boolean wodActive;

    /**
     * This form leaves status 0 and wodActive false.
     */
    public CategoryItem(int id, String name, String englishName) {
        this.id = id;
        this.name = name;
        this.englishName = englishName;
    }

    public CategoryItem(int id, String name, String englishName, int status, int wodActive) {
        this(id, name, englishName);
        this.status = status;
        // The flag arrives as the database integer. Only 1 means active; any other value means
        // inactive.
        this.wodActive = wodActive == 1;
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

    /** is_active: 0 means the category was switched off. */
    public int getStatus() {
        return status;
    }

    public boolean isWodActive() {
        return wodActive;
    }

    public void setWodActive(boolean wodActive) {
        this.wodActive = wodActive;
    }
}
