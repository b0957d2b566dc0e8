// Stand-in for the customised in-app billing sample's Inventory: product details and owned purchases.
package com.android.vending.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the sample's Inventory, this has no hasPurchase, getPurchase or erasePurchase.
 */
public class Inventory {
	Map<String, SkuDetails> m_SkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> m_PurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return m_SkuMap.get(sku);
	}

	public Collection<SkuDetails> getAllSkuDetails() {
		return new ArrayList<SkuDetails>(m_SkuMap.values());
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(m_PurchaseMap.values());
	}

	void addSkuDetails(SkuDetails d) {
		m_SkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		m_PurchaseMap.put(p.getSku(), p);
	}
}
