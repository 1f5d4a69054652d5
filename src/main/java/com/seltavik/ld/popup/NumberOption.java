package com.seltavik.ld.popup;

/** One entry of a {@link NumberPickerDialog}: the value reported when it is picked and the text shown. */
public class NumberOption {
    private int value;
    private String title;

    /**
     * There are no setters, so value and title stay as constructed.
     */
    public NumberOption(int value, String title) {
        this.value = value;
        this.title = title;
    }

    public int getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
