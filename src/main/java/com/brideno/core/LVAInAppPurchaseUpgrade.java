package com.brideno.core;

/**
 * A row of the raw "iap_upgrades" catalogue: the upgrade product offered in place of a bundle
 * (upgradeToProductID) to users who already own one of alreadyPurchasedProductIDs (a
 * comma-separated list), with its title and price.
 */
public class LVAInAppPurchaseUpgrade {

    private String upgradeProductID = "";
    private String upgradeToProductID = "";
    private String alreadyPurchasedProductIDs = "";
    private String title = "";
    private int price;

    public String getUpgradeProductID() {
        return upgradeProductID;
    }

    public void setUpgradeProductID(String upgradeProductID) {
        this.upgradeProductID = upgradeProductID;
    }

    public String getUpgradeToProductID() {
        return upgradeToProductID;
    }

    public void setUpgradeToProductID(String upgradeToProductID) {
        this.upgradeToProductID = upgradeToProductID;
    }

    public String getAlreadyPurchasedProductIDs() {
        return alreadyPurchasedProductIDs;
    }

    public void setAlreadyPurchasedProductIDs(String alreadyPurchasedProductIDs) {
        this.alreadyPurchasedProductIDs = alreadyPurchasedProductIDs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
