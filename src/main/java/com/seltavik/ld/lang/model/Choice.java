package com.seltavik.ld.lang.model;

/**
 * One word or name in the Army-of-Categories games: an id (key, set, category or language id) and the
 * text shown. Quiz words read from masterword also keep their set_id and raw target-language cell.
 */
public class Choice {
    private int id;
    private String label;
    private int setId;
    private String targetText;

    /**
     * This form leaves id and setId 0 and targetText null.
     */
    public Choice(String label) {
        this.label = label;
    }

    public Choice(int id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * Used for quiz words, which keep their set id and the raw target-language cell.
     */
    public Choice(int id, String label, int setId, String targetText) {
        this(id, label);
        this.setId = setId;
        this.targetText = targetText;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getSetId() {
        return setId;
    }

    public String getTargetText() {
        return targetText;
    }
}
