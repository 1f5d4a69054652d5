package com.seltavik.ld.lang.model;

/** A row of the user DB's cross_app_used: a promoted app whose fact or flyer was already shown. */
public class CrossAppUsed {
    /**
     * The app id identifies the promoted app whose fact or flyer was already shown.
     */
    private int appId;
    private String appName;
    private String appStoreUrl;

    /**
     * Leaves the id 0 and the strings null, for filling through the setters.
     */
    public CrossAppUsed() {
    }

    public CrossAppUsed(int appId, String appName, String appStoreUrl) {
        this.appId = appId;
        this.appName = appName;
        this.appStoreUrl = appStoreUrl;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }
}
