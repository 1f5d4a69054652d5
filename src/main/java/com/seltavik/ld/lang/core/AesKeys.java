package com.seltavik.ld.lang.core;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The AES key (16, 24 or 32 bytes) AppHelper.decryptAes uses for the download token, from download_keys.properties. */
public class AesKeys {
    /**
     * Read once when the class loads. The key is the UTF-8 bytes of the property text, so its
     * length is the byte length of that text.
     */
    public static byte[] keyBytes = load().getProperty("aes.key", "").getBytes(StandardCharsets.UTF_8);

    /** The download protocol's settings that ship with the app. */
    static Properties load() {
        Properties values = new Properties();
        // The file is found next to this class on the classpath. If it is missing, the load fails,
        // the error is printed and empty Properties are returned.
        try (InputStream in = AesKeys.class.getResourceAsStream("download_keys.properties")) {
            values.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }
}
