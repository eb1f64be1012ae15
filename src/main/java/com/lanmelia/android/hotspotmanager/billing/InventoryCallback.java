package com.lanmelia.android.hotspotmanager.billing;

/**
 * Callback receiving a billing result together with a purchase.
 */
public interface InventoryCallback {
    /**
     * Receives the billing outcome together with the purchase it concerns.
     */
    void onResult(BillingResult result, Purchase info);
}
