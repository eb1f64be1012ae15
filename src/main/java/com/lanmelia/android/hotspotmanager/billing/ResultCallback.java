package com.lanmelia.android.hotspotmanager.billing;

/**
 * Callback receiving the result of a billing operation.
 */
public interface ResultCallback {
    /**
     * @param result The result of the operation.
     */
    public void onResult(BillingResult result);
}
