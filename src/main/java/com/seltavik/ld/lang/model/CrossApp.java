/*
 * Plain holder for one promoted app, filled either through the thirteen-argument constructor or
 * through the setters after the empty one. The three display kinds, factfile, featured and flyer,
 * each have a URL, a boolean and an interval, kept as parallel fields. The code attaches no unit
 * or rule to the intervals.
 */
package com.seltavik.ld.lang.model;

/**
 * A row of the user DB's cross_app: another app of the maker with its logo, its fact (factfile), featured
 * and flyer images, its store address, whether it is shown as each of those, and how often.
 */
public class CrossApp {
    private int appId;
    private String appName;
    private String appLogoUrl;
    private String factfileUrl;
    private String featuredUrl;
    private String flyerUrl;
    private String appStoreUrl;
    /**
     * Each flag pairs with the URL and interval of the same name. Its setter is setFactfileApp,
     * setFeaturedApp or setFlyerApp, not set plus the field name.
     */
    private boolean factfile;
    private boolean featured;
    private boolean flyer;
    /**
     * Only stored and returned here; nothing in this class counts shows or compares against these
     * values.
     */
    private int factfileInterval;
    private int featuredInterval;
    private int flyerInterval;

    /**
     * Leaves every flag false, every interval 0 and every string null until the setters run.
     */
    public CrossApp() {
    }

    /**
     * The arguments are positional: five URL strings sit side by side between appName and the
     * flags, so swapping two of them still compiles and mixes up the images.
     */
    public CrossApp(int appId, String appName, String appLogoUrl, String factfileUrl, String featuredUrl, String flyerUrl,
                    String appStoreUrl, boolean factfile, boolean featured, boolean flyer, int factfileInterval,
                    int featuredInterval, int flyerInterval) {
        this.appId = appId;
        this.appName = appName;
        this.appLogoUrl = appLogoUrl;
        this.factfileUrl = factfileUrl;
        this.featuredUrl = featuredUrl;
        this.flyerUrl = flyerUrl;
        this.appStoreUrl = appStoreUrl;
        this.factfile = factfile;
        this.featured = featured;
        this.flyer = flyer;
        this.factfileInterval = factfileInterval;
        this.featuredInterval = featuredInterval;
        this.flyerInterval = flyerInterval;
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

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public void setAppLogoUrl(String appLogoUrl) {
        this.appLogoUrl = appLogoUrl;
    }

    public String getFactfileUrl() {
        return factfileUrl;
    }

    public void setFactfileUrl(String factfileUrl) {
        this.factfileUrl = factfileUrl;
    }

    public String getFeaturedUrl() {
        return featuredUrl;
    }

    public void setFeaturedUrl(String featuredUrl) {
        this.featuredUrl = featuredUrl;
    }

    public String getFlyerUrl() {
        return flyerUrl;
    }

    public void setFlyerUrl(String flyerUrl) {
        this.flyerUrl = flyerUrl;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }

    public boolean isFactfile() {
        return factfile;
    }

    public void setFactfileApp(boolean factfile) {
        this.factfile = factfile;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeaturedApp(boolean featured) {
        this.featured = featured;
    }

    public boolean isFlyer() {
        return flyer;
    }

    public void setFlyerApp(boolean flyer) {
        this.flyer = flyer;
    }

    public int getFactfileInterval() {
        return factfileInterval;
    }

    public void setFactfileInterval(int factfileInterval) {
        this.factfileInterval = factfileInterval;
    }

    public int getFeaturedInterval() {
        return featuredInterval;
    }

    public void setFeaturedInterval(int featuredInterval) {
        this.featuredInterval = featuredInterval;
    }

    public int getFlyerInterval() {
        return flyerInterval;
    }

    public void setFlyerInterval(int flyerInterval) {
        this.flyerInterval = flyerInterval;
    }
}
