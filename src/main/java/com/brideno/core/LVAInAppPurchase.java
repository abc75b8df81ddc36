package com.brideno.core;

/**
 * A product of the in-app purchase catalogue (a row of the raw "iap" file, or a VHX product):
 * its id, texts, kind of purchase, rental length, trial, prices and whether the user owns it.
 */
public class LVAInAppPurchase {

    private String productId = "";
    private String title = "";
    private String description = "";
    private String purchaseType = "";
    /**
     * -1 when the product is not a rental.
     */
    private int rentalDurationInDays = -1;
    private String rentalDurationInWords = "";
    private String freeTrialPeriod = "";
    /**
     * The store price; "" until it is known.
     */
    private String price = "";
    /**
     * Prices of a subscription; null for a product that is not one.
     */
    private String monthlyPrice;
    private String annualPrice;
    private boolean purchased = false;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setRentalDurationInDays(int rentalDurationInDays) {
        this.rentalDurationInDays = rentalDurationInDays;
    }

    public void setRentalDurationInWords(String rentalDurationInWords) {
        this.rentalDurationInWords = rentalDurationInWords;
    }

    public void setFreeTrialPeriod(String freeTrialPeriod) {
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMonthlyPrice() {
        return monthlyPrice;
    }

    public void setMonthlyPrice(String monthlyPrice) {
        this.monthlyPrice = monthlyPrice;
    }

    public void setAnnualPrice(String annualPrice) {
        this.annualPrice = annualPrice;
    }

    public boolean getPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
