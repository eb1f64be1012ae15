/*
 * Runs an inventory query and hands the outcome back through a Handler. run calls
 * endAsyncOperation after the query whether or not it failed. It then posts a ResultDelivery
 * unless the owner is disposed or no listener was given.
 */
package com.lanmelia.android.hotspotmanager.billing;

import android.os.Handler;

import java.util.List;

public final class RefreshTask implements Runnable {
 final IabResults owner;
 final boolean forceRefresh; 
 final List<String> skus;
 final InventoryListener listener;
 final Handler handler;
 public RefreshTask(final IabResults owner, final List<String> skus, final InventoryListener listener, final Handler handler) {
  this.owner = owner;
  this.forceRefresh = false;
  this.skus = skus;
  this.listener = listener;
  this.handler = handler;
 }
 @Override
 public final void run() {
  BillingResult result = new BillingResult(0, "Inventory refresh successful.");
  Inventory inventory = null;
  
  try {
   inventory = owner.queryInventory(forceRefresh, skus);
  }catch (final ResultException ex) {
   // The failure result replaces the success one, and inventory stays null.
   result = ex.result;
  }
  
  owner.endAsyncOperation();
  if (!owner.disposed && listener != null) {
   // Notify the listener.
   handler.post(new ResultDelivery(this, result, inventory));
  } 
 }
}
