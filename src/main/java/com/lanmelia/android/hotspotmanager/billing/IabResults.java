package com.lanmelia.android.hotspotmanager.billing;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * Billing helper: asks the billing service for this package's purchases and describes its
 * response codes.
 */
public final class IabResults {
	static final int BILLING_RESPONSE_RESULT_OK = 0;

	static final int IABHELPER_BAD_RESPONSE = -1002;

	/**
	 * Indexed by response code, so entry i must begin with "i:". A new service code needs its
	 * entry at that exact position.
	 */
	private static final String[] RESPONSE_DESCS = { "0:OK", "1:User canceled",
			"2:Service unavailable", "3:Billing unavailable", "4:Item unavailable",
			"5:Developer error", "6:Error", "7:Item already owned", "8:Item not owned" };

	final String packageName;

	/**
	 * Volatile because these flags are written and read from different threads.
	 */
	volatile boolean disposed = false;

	volatile boolean asyncInProgress = false;

	public IabResults(Context context) {
		this.packageName = context.getPackageName();
	}

	/**
	 * Codes 0 to 8 are the billing service's; -1002 is the helper's own for a response it could
	 * not read.
	 */
	public static String getResponseDesc(int code) {
		if (code >= 0 && code < RESPONSE_DESCS.length) {
			return RESPONSE_DESCS[code];
		}
		if (code == IABHELPER_BAD_RESPONSE) {
			return code + ":Bad response received";
		}
		return code + ":Unknown";
	}

	final void endAsyncOperation() {
		this.asyncInProgress = false;
	}

	/**
	 * Every purchase the service reports is parsed and keyed by sku; a failed call or a purchase
	 * that does not parse fails the whole query.
	 */
	final Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws ResultException {
		Bundle owned = InAppBillingService.getPurchases(this.packageName);
		int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
		// Any non-zero service code fails the query before a single purchase is read.
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new ResultException(response, "Error refreshing inventory (querying owned items).");
		}
		Inventory inventory = new Inventory();
		for (String json : owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST)) {
			try {
				Purchase purchase = new Purchase(json);
				inventory.purchases.put(purchase.sku, purchase);
			} catch (JSONException e) {
				// -1002 marks unreadable purchase JSON and is kept apart from the service's own
				// codes 0 to 8; RefreshTaskTest expects this value.
				throw new ResultException(IABHELPER_BAD_RESPONSE, "Error parsing purchase JSON.", e);
			}
		}
		return inventory;
	}
}
