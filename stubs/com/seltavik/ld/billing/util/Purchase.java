// Stand-in for the in-app billing helper's Purchase: one owned item.
package com.seltavik.ld.billing.util;

public class Purchase {

    private final String sku;

    /**
     * Built from the SKU alone; the real class parses purchase JSON.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
