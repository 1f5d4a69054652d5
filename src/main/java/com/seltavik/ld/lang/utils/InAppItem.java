/*
 * Immutable holder of one purchasable product's identifiers (productId and sku) and the texts
 * shown for it. All six values are fixed in the constructor and only read afterwards, and price is
 * kept as the string given, not as a number.
 */
package com.seltavik.ld.lang.utils;

/** One in-app product card of the upgrade dialog. */
public class InAppItem {
    private String productId;
    private String sku;
    private String title;
    private String name;
    private String description;
    private String price;

    public InAppItem(String productId, String sku, String title, String name, String description, String price) {
        this.productId = productId;
        this.sku = sku;
        this.title = title;
        this.name = name;
        this.description = description;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
