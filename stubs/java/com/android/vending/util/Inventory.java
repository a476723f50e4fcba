// Stand-in for the in-app billing helper's com.android.vending.util.Inventory: the product details
// asked for and the purchases owned, as the store answered an inventory query.
package com.android.vending.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	final Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	public boolean hasDetails(String sku) {
		return details.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}

	/** The SKUs owned of one item type; this store sells only in-app items ("inapp"). */
	public List<String> getAllOwnedSkus(String itemType) {
		return "inapp".equals(itemType) ? new ArrayList<String>(purchases.keySet()) : new ArrayList<String>();
	}
}
