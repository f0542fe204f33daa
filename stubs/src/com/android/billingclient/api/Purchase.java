// Stand-in for the Play Billing Library 1.x Purchase (not served); made only when test code has
// switched BillingClient.testPaid on.
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String purchaseToken;
    private final long purchaseTime;

    Purchase(String orderId, String sku, String purchaseToken, long purchaseTime) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + purchaseTime
                + ",\"purchaseToken\":\"" + purchaseToken + "\"}";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
