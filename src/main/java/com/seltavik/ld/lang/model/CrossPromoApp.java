package com.seltavik.ld.lang.model;

/**
 * A cross-promotion entry from the promotion service, cached in the user DB: the app's name, image, store
 * package name ("android_id", kept in the storeUrl column), description, featured flag (1/0), downloads and
 * ratings texts, product line, category and kids flag.
 */
public class CrossPromoApp {
    private String appName;
    private String imageUrl;
    /**
     * Holds the service's "android_id" store package name, which the user DB keeps in its storeUrl
     * column.
     */
    private String packageName;
    private String description;
    /**
     * 1 means featured, 0 means not; the integer is kept as the service sends it.
     */
    private int featuredApp;
    /**
     * Downloads and ratings are display texts, not numbers.
     */
    private String downloads;
    private String ratings;
    private String productLine;
    private String appCategory;
    private int kidsFlag;

    /**
     * There are no setters, so every field is fixed at construction. Watch the order of the many
     * String arguments: swapping two of them still compiles.
     */
    public CrossPromoApp(String appName, String imageUrl, String packageName, String description, int featuredApp,
                         String downloads, String ratings, String productLine, String appCategory, int kidsFlag) {
        this.appName = appName;
        this.imageUrl = imageUrl;
        this.packageName = packageName;
        this.description = description;
        this.featuredApp = featuredApp;
        this.downloads = downloads;
        this.ratings = ratings;
        this.productLine = productLine;
        this.appCategory = appCategory;
        this.kidsFlag = kidsFlag;
    }

    public String getAppName() {
        return appName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }

    public int getFeaturedApp() {
        return featuredApp;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getRatings() {
        return ratings;
    }

    public String getProductLine() {
        return productLine;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public int getKidsFlag() {
        return kidsFlag;
    }
}
