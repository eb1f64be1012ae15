package com.lanmelia.android.hotspotmanager.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Inventory {

	Map purchasesById = new HashMap();

	public Map purchases = new HashMap();

	Inventory() {
		super();
	}

	/**
	 * Collects the purchase token of every purchase whose sku matches; returns an empty list when
	 * none match, never null.
	 */
	final List getTokensBySku(String sku) {
		List tokens=new ArrayList();
		for (Purchase purchase : (Collection<Purchase>) this.purchases.values()) {
			if (purchase.sku.equals(sku)) {
				tokens.add(purchase.purchaseToken);
			}
		}
		return tokens;
	}

}
