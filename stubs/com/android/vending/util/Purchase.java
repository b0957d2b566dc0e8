// Stand-in for the in-app billing sample's Purchase: one purchase as the store's JSON.
package com.android.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String m_ItemType;
	String m_OriginalJson;
	String m_Signature;
	JSONObject m_Json;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		m_ItemType = itemType;
		m_OriginalJson = jsonPurchaseInfo;
		m_Signature = signature;
		m_Json = new JSONObject(jsonPurchaseInfo);
	}

	/**
	 * Only these getters exist. The sample's Purchase also gives the package name, purchase time,
	 * state and signature.
	 */
	public String getItemType() { return m_ItemType; }
	public String getOrderId() { return m_Json.optString("orderId"); }
	public String getSku() { return m_Json.optString("productId"); }
	public String getDeveloperPayload() { return m_Json.optString("developerPayload"); }
	public String getToken() { return m_Json.optString("purchaseToken"); }
	public String getOriginalJson() { return m_OriginalJson; }

	public String toString() {
		return "Purchase(type:" + m_ItemType + "):" + m_OriginalJson;
	}
}
