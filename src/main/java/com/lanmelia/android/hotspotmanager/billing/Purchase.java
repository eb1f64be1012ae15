package com.lanmelia.android.hotspotmanager.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item as the billing service reports it.
 */
public final class Purchase {
	String sku;

	String purchaseToken;

	/**
	 * Missing JSON keys become empty strings through optString; only malformed JSON throws.
	 */
	public Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// productId is kept as sku, which is the key Inventory files purchases under.
		this.sku = o.optString("productId");
		this.purchaseToken = o.optString("purchaseToken");
	}
}
