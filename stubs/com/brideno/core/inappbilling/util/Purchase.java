package com.brideno.core.inappbilling.util;

/**
 * Stand-in for the Google Play in-app billing service (Play billing can't be had here): an owned
 * item. Only the stand-in IabHelper makes one, and only for a SKU that test code has marked as
 * paid, so the app itself never receives one.
 */
public class Purchase {

    private final String itemType;
    private final String sku;
    private final String orderId;
    private final String token;
    private final String developerPayload;
    private final long purchaseTime;

    Purchase(String itemType, String sku, String orderId, String token, String developerPayload, long purchaseTime) {
        this.itemType = itemType;
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + sku;
    }
}
