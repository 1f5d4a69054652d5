/*
 * Holds one app entry and turns it into the field map written to Firestore.
 */
package com.seltavik.ld.lang.model;

import java.util.HashMap;
import java.util.Map;

/** The app's entry in the signed-in user's Firestore app_collection (the callers pass no icon). */
public class CollectionItem {
    private String appId;
    private String appTitle;
    private String packageName;
    private String appIconUrl;

    public CollectionItem(String appId, String appTitle, String packageName, String appIconUrl) {
        this.appId = appId;
        this.appTitle = appTitle;
        this.packageName = packageName;
        this.appIconUrl = appIconUrl;
    }

    /**
     * Builds a new four-entry map on each call with snake_case keys; HashMap keeps null values, so
     * an absent icon is written as a null field rather than left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app_id", appId);
        map.put("app_title", appTitle);
        map.put("package_name", packageName);
        map.put("app_icon_url", appIconUrl);
        return map;
    }
}
