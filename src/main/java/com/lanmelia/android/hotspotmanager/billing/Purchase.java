package com.lanmelia.android.hotspotmanager.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item as the billing service reports it.
 */
public final class Purchase {
	String json;

	String sku;

	String purchaseToken;

	/**
	 * Missing JSON keys become empty strings through optString; only malformed JSON throws.
	 */
	public Purchase(String json) throws JSONException {
		this.json = json;
		JSONObject o = new JSONObject(this.json);
		this.sku = o.optString("productId");
		this.purchaseToken = o.optString("purchaseToken");
	}
}
