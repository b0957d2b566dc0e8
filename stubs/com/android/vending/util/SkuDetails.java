// Stand-in for the customised in-app billing sample's SkuDetails: one store product as JSON.
package com.android.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String m_ItemType;
	JSONObject m_Json;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		m_ItemType = itemType;
		m_Json = new JSONObject(jsonSkuDetails);
	}

	public String getSku() { return m_Json.optString("productId"); }
	public String getCurrency() { return m_Json.optString("price_currency_code"); }
	public JSONObject getJson() { return m_Json; }

	public String toString() {
		return "SkuDetails:" + m_Json;
	}
}
