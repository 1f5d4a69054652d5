package com.seltavik.ld.lang.core;

/** The AES key (16, 24 or 32 bytes) AppHelper.decryptAes uses for the download token. Not set yet: it comes with the pack downloads. */
public class AesKeys {
    public static byte[] keyBytes;
}
