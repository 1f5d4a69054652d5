package com.seltavik.ld.lang.core;

import com.seltavik.ld.lang.model.LanguageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-language API client key and secret for the pack download, keyed by the lower-case language name
 * without spaces. No entries yet: they come with the pack downloads.
 */
public class LanguageRegistry {
    public static Map<String, LanguageInfo> languages = new HashMap<String, LanguageInfo>();
}
