package com.dalrovel.sdk;

import android.util.Log;

import org.json.JSONObject;

/**
 * The fields of the current web payment. A pay result (the mobile.pay_unfinish answer and the
 * deposit page's success result) has the shape
 * {"status":"1","data":{"order_key":..,"orderId":..,"product_id":..,"payload":..,"receipt":..}},
 * where data may also be that object encoded as a JSON string.
 */
public class XlWebPayData {

	static final String TAG = "XlWebPayData";

	private static XlWebPayData m_Inst = null;

	// Concatenated into URLs, so never null.
	public String m_xlProductId = "";
	public String m_xlPayment = "";
	public String m_xlOrderKey = "";
	public String m_xlOrderId = "";
	public String m_xlPayload = "";
	public String m_xlReceipt = "";

	public static synchronized XlWebPayData getInst() {
		if (m_Inst == null)
			m_Inst = new XlWebPayData();
		return m_Inst;
	}

	/**
	 * Fills the fields that the result holds and leaves the others. A body that is not JSON is
	 * kept whole as the receipt.
	 */
	public void getReceiptData(String result) {
		if (result == null)
			return;

		JSONObject kResult;
		try {
			kResult = new JSONObject(result);
		} catch (Exception e) {
			Log.i(TAG, "getReceiptData: not JSON, kept as receipt");
			m_xlReceipt = result;
			return;
		}

		JSONObject kData = kResult.optJSONObject("data");
		if (kData == null) {
			try {
				kData = new JSONObject(kResult.optString("data", "{}"));
			} catch (Exception e) {
				kData = new JSONObject();
			}
		}

		m_xlOrderKey = kData.optString("order_key", m_xlOrderKey);
		m_xlOrderId = kData.optString("orderId", m_xlOrderId);
		m_xlProductId = kData.optString("product_id", m_xlProductId);
		m_xlPayload = kData.optString("payload", m_xlPayload);
		m_xlReceipt = kData.optString("receipt", m_xlReceipt);
		Log.i(TAG, "getReceiptData orderId: " + m_xlOrderId + " productId: " + m_xlProductId + " payload: " + m_xlPayload);
	}
}
