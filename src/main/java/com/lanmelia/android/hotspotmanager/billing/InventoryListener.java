package com.lanmelia.android.hotspotmanager.billing;

/**
 * Listener that notifies when inventory operations complete.
 */
public interface InventoryListener {
    /**
     * Called to notify that an inventory query operation completed.
     *
     * @param result The result of the operation.
     * @param inventory The inventory.
     */
    public void onInventory(BillingResult result, Inventory inventory);
}
