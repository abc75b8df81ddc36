package com.brideno.core;

/**
 * A product on sale in the app, from the app's server data. Whether the user owns it is not part
 * of that data: the purchase checks set it.
 */
public class Product {

    String productId = "";
    String displayName = "";
    String price = "";
    String productType = "";
    String subscriptionDisplay = "";
    /**
     * Length of the free trial of a subscription; "0" means it has none.
     */
    String subscriptionTrial = "0";
    String trialDisplay = "";
    String dataSource = "";

    private transient boolean purchased = false;

    public String getProductId() {
        return productId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPrice() {
        return price;
    }

    public String getProductType() {
        return productType;
    }

    public String getSubscriptionDisplay() {
        return subscriptionDisplay;
    }

    public String getSubscriptionTrial() {
        return subscriptionTrial;
    }

    public String getTrialDisplay() {
        return trialDisplay;
    }

    public String getDataSource() {
        return dataSource;
    }

    public boolean getPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
