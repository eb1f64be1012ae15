/*
 * Holds purchases keyed by string in the public purchases map and collects purchase tokens by SKU.
 * Lookup is a linear scan over that map's values.
 */
package com.lanmelia.android.hotspotmanager.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Inventory {

	Map purchasesById = new HashMap();

	public Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory() {
		super();
	}

	/**
	 * Compares each purchase's sku with equals, so every matching purchase adds its token. An
	 * unknown SKU gives an empty list, not null.
	 */
	final List<String> getTokensBySku(String sku) {
		List<String> tokens=new ArrayList<String>();
		for (Purchase purchase : this.purchases.values()) {
			if (purchase.sku.equals(sku)) {
				tokens.add(purchase.purchaseToken);
			}
		}
		return tokens;
	}

}
