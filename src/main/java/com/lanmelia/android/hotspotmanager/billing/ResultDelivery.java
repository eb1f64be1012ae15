/*
 * Runs on the Handler's thread and passes the result, plus an inventory that is null after a
 * failed query, to the task's listener.
 */
package com.lanmelia.android.hotspotmanager.billing;

final class ResultDelivery implements Runnable {
 final RefreshTask task;
 final BillingResult result;
 final Inventory inventory;
 
 ResultDelivery(final RefreshTask task, final BillingResult result, final Inventory inventory) {
  this.task = task; this.result = result; this.inventory = inventory;
 }
 @Override
 public final void run() { task.listener.onInventory(result, inventory); }
}
