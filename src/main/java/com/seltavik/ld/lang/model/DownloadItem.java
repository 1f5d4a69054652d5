/*
 * Holds one content package's identity, texts and install state as a mutable value. The
 * four-argument constructor fills productId, type, name and version, and the seven-argument one
 * chains to it and adds description, icon and the installed flag.
 */
package com.seltavik.ld.lang.model;

/**
 * A content package of the user DB's all_package (product_id, type, name, description, icon_image,
 * latest_version, zip_name, installed), or one read from a package's metadata.xml (name, bundleId as the
 * product id, version, type).
 */
public class DownloadItem {
    private String productId;
    private String type;
    private String name;
    /**
     * description and iconImage have no setters, so only the seven-argument constructor gives them
     * a value; otherwise they stay null.
     */
    private String description;
    private String iconImage;
    private String version;
    private String zipName;
    /**
     * False unless the seven-argument constructor or setInstalled sets it, so items built from
     * four values read as not installed.
     */
    private boolean installed;

    public DownloadItem() {
    }

    public DownloadItem(String productId, String type, String name, String version) {
        this.productId = productId;
        this.type = type;
        this.name = name;
        this.version = version;
    }

    public DownloadItem(String productId, String type, String name, String description, String iconImage,
                        String version, boolean installed) {
        // Chaining keeps the four shared fields assigned in one place.
        this(productId, type, name, version);
        this.description = description;
        this.iconImage = iconImage;
        this.installed = installed;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getZipName() {
        return zipName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
