package com.seltavik.ld.lang.model;

/** A language's API client key and secret for the pack download token exchange. */
public class LanguageInfo {
    private String clientKey;
    private String secretKey;

    /**
     * There are no setters, so the key and secret stay as given here.
     */
    public LanguageInfo(String clientKey, String secretKey) {
        this.clientKey = clientKey;
        this.secretKey = secretKey;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
