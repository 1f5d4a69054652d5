package com.seltavik.ld.lang.callback;

/** Tells the host activity which language was picked in LanguageFragment. */
public interface LanguageSelectListener {
    /**
     * Called once per pick with the chosen language's id, name and code.
     */
    void onLanguageSelected(int languageId, String languageName, String languageCode);
}
