// Stand-in for the store's purchase screen: answers unpaid (user cancel) unless a test set the store to paid, then owns the purchase until it is consumed.
package com.android.vending.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabPurchaseActivity extends Activity {
	static final String TAG = "IabPurchaseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String sku = in.getStringExtra(IabHelper.EXTRA_SKU);
		String type = in.getStringExtra(IabHelper.EXTRA_TYPE);
		Intent data = new Intent();
		// Answers at once in onCreate with no screen shown.
		if (!IabHelper.s_bPaid) {
			Log.i(TAG, "Purchase of " + sku + " not paid.");
			data.putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED);
			setResult(RESULT_CANCELED, data);
		} else if (IabHelper.isOwned(this, sku)) {
			Log.i(TAG, sku + " is already owned.");
			data.putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
			setResult(RESULT_OK, data);
		} else {
			String token = UUID.randomUUID().toString();
			JSONObject json = new JSONObject();
			try {
				json.put("orderId", "GPA." + token.substring(0, 18).toUpperCase());
				json.put("packageName", getPackageName());
				json.put("productId", sku);
				json.put("purchaseTime", System.currentTimeMillis());
				json.put("purchaseState", 0);
				json.put("developerPayload", in.getStringExtra(IabHelper.EXTRA_PAYLOAD));
				json.put("purchaseToken", token);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			IabHelper.store(this).edit().putString(token, type + ":" + json).apply();
			Log.i(TAG, "Purchased: " + json);
			data.putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_OK);
			data.putExtra(IabHelper.INAPP_PURCHASE_DATA, json.toString());
			// An empty signature, where Play signs the purchase data. The helper here never checks
			// it.
			data.putExtra(IabHelper.INAPP_DATA_SIGNATURE, "");
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
