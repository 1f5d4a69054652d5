package com.seltavik.ld.lang.model;

/** A word of the spelling games: the target-language word and its base-language translation (the language name passed last is not kept). */
public class WordItem {
    private String translation;
    private String word;

    /**
     * The translation comes first and the word second. A call with the two swapped swaps what the
     * game shows.
     */
    public WordItem(String translation, String word, String languageName) {
        this.translation = translation;
        this.word = word;
    }

    public String getWord() {
        return word;
    }

    public String getTranslation() {
        return translation;
    }
}
