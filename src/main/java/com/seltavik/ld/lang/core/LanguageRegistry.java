package com.seltavik.ld.lang.core;

import com.seltavik.ld.lang.model.LanguageInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Per-language API client key and secret for the pack download, keyed by the lower-case language name
 * without spaces, from download_keys.properties.
 */
public class LanguageRegistry {
    public static Map<String, LanguageInfo> languages = new HashMap<String, LanguageInfo>();

    static {
        Properties values = AesKeys.load();
        // Each property whose value splits into exactly two comma-separated parts becomes an
        // entry. Values with any other number of parts are skipped. For example, "id , secret"
        // gives ("id", "secret").
        for (String name : values.stringPropertyNames()) {
            String[] keys = values.getProperty(name).split(",");
            if (keys.length == 2) {
                languages.put(name, new LanguageInfo(keys[0].trim(), keys[1].trim()));
            }
        }
    }
}
