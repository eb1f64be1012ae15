/*
 * Parses one product's JSON description into fields, keeping the raw JSON and the signature it
 * came with.
 */
package com.lanmelia.android.hotspotmanager.billing;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
	String purchaseSignature;

	String json;

	String productId;

	String type;

	String price;
	
	String title;
	
	String description;

	/**
	 * A malformed json string makes the JSONObject constructor throw JSONException out of this
	 * constructor. optString gives an empty string for any key that is missing, so the five fields
	 * are never null after parsing.
	 */
	public SkuDetails(String purchaseSignature,String json) throws JSONException {
		this.purchaseSignature=purchaseSignature;
		this.json=json;
		JSONObject o = new JSONObject(this.json);
		this.productId = o.optString("productId");
		this.type = o.optString("type");
		this.price = o.optString("price");
		this.title = o.optString("title");
		this.description = o.optString("description");
	}

	public final String toString() {
		return "SkuDetails:" + this.json;
	}
}
