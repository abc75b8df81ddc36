package com.brideno.core.inappbilling.util;

/**
 * Stand-in for the Google Play in-app billing service (Play billing can't be had here): an owned
 * item. Only the stand-in IabHelper makes one, and only for a SKU that test code has marked as
 * paid, so the app itself never receives one.
 */
public class Purchase {

    private final String sku;
    private final String orderId;
    private final String token;
    private final long purchaseTime;

    Purchase(String sku, String orderId, String token, long purchaseTime) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.purchaseTime = purchaseTime;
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

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + sku;
    }
}
