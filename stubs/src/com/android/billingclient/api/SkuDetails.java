// Stand-in for the Play Billing Library 1.x SkuDetails (not served). Without a store there is no
// price list: the title is the SKU itself and the price fields are empty.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return "";
    }

    public String getPrice() {
        return "";
    }

    public String getPriceCurrencyCode() {
        return "";
    }

    public String getSubscriptionPeriod() {
        return "";
    }

    public String getFreeTrialPeriod() {
        return "";
    }

    public String getIntroductoryPrice() {
        return "";
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku;
    }
}
