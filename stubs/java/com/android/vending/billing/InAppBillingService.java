package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play billing service: it reports the purchases that a test added for a
 * package, and none otherwise (unpaid). Nothing in the app adds a purchase.
 */
public final class InAppBillingService {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";

	public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

	private static final Map<String, ArrayList<String>> purchases = new HashMap<String, ArrayList<String>>();

	public static synchronized Bundle getPurchases(String packageName) {
		ArrayList<String> owned = purchases.get(packageName);
		Bundle result = new Bundle();
		// Always 0 (success) here, unlike Play billing, which can return error codes.
		result.putInt(RESPONSE_CODE, 0);
		result.putStringArrayList(INAPP_PURCHASE_DATA_LIST,
				owned == null ? new ArrayList<String>() : new ArrayList<String>(owned));
		return result;
	}

	/** For tests only: records a purchase's JSON as owned by the package. */
	public static synchronized void addPurchase(String packageName, String purchaseJson) {
		if (!purchases.containsKey(packageName)) {
			purchases.put(packageName, new ArrayList<String>());
		}
		purchases.get(packageName).add(purchaseJson);
	}

	/** Forgets every purchase, as a new process of the service would. */
	public static synchronized void clearPurchases() {
		purchases.clear();
	}
}
