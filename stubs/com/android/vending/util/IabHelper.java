// Stand-in for the customised in-app billing sample helper: a store on this device that knows every product id it is asked about and answers unpaid (a purchase ends as a user cancel, -1005); only a test may make it answer paid.
package com.android.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
	static final String TAG = "IabHelper";

	// Paid mode: set only by the test helper in src/test/java/com/android/vending/util; unpaid by default.
	static boolean s_bPaid = false;

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String EXTRA_SKU = "sku";
	static final String EXTRA_TYPE = "type";
	static final String EXTRA_PAYLOAD = "payload";
	static final String EXTRA_EXTRAS = "extras";

	Context m_Context;
	String m_PublicKey;
	boolean m_bDebugLog = false;
	Handler m_Handler = new Handler(Looper.getMainLooper());
	int m_nRequestCode;
	String m_PurchasingItemType;
	OnIabPurchaseFinishedListener m_PurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface QueryIAPListFinishedListener {
		void onQueryIAPListFinished(int result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		m_Context = ctx.getApplicationContext();
		m_PublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		m_bDebugLog = enable;
	}

	/**
	 * Always reports success on the next main-loop turn. It does not bind to the Play billing
	 * service or check billing support, as the sample's helper does.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		log("Starting in-app billing setup.");
		m_Handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
	}

	public void dispose() {
		log("Disposing.");
		m_Handler.removeCallbacksAndMessages(null);
		m_PurchaseListener = null;
	}

	/**
	 * This only logs. The sample clears its async-in-progress flag here, and its async calls throw
	 * while another one is running, a check this stub lacks.
	 */
	public void flagEndAsync() {
		log("Ending async operation.");
	}

	// The product details of the requested ids of one type ("subs" for ids containing "sub", else "inapp").
	public void queryIAPListAsync(final String itemType, final List<String> skus, final QueryIAPListFinishedListener listener) {
		log("Querying " + itemType + " product list: " + skus);
		m_Handler.post(() -> {
			Inventory inv = new Inventory();
			for (String sku : skus)
				if (typeOf(sku).equals(itemType))
					inv.addSkuDetails(skuDetails(sku));
			listener.onQueryIAPListFinished(BILLING_RESPONSE_RESULT_OK, inv);
		});
	}

	// The owned purchases of this device and their product details.
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		log("Querying owned items.");
		m_Handler.post(() -> {
			Inventory inv = new Inventory();
			for (Object value : store(m_Context).getAll().values()) {
				Purchase p = toPurchase((String) value);
				inv.addPurchase(p);
				inv.addSkuDetails(skuDetails(p.getSku()));
			}
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
		});
	}

	// The store's purchase screen answers through the Activity result, which the caller hands to handleActivityResult.
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData, Bundle extras) {
		log("Launching purchase flow for " + itemType + " " + sku + " payload " + extraData + " extras " + extras);
		m_nRequestCode = requestCode;
		m_PurchasingItemType = itemType;
		m_PurchaseListener = listener;
		// Starts a local screen with startActivityForResult. The sample instead gets a buy intent
		// from Play and starts it with startIntentSenderForResult.
		Intent intent = new Intent(act, IabPurchaseActivity.class);
		intent.putExtra(EXTRA_SKU, sku);
		intent.putExtra(EXTRA_TYPE, itemType);
		intent.putExtra(EXTRA_PAYLOAD, extraData);
		intent.putExtra(EXTRA_EXTRAS, extras);
		act.startActivityForResult(intent, requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != m_nRequestCode || m_PurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = m_PurchaseListener;
		m_PurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase;
			try {
				// Builds the purchase without any signature check. The sample's helper verifies
				// INAPP_DATA_SIGNATURE against the public key and fails with -1003 when it does
				// not match, but m_PublicKey is never read here.
				purchase = new Purchase(m_PurchasingItemType, data.getStringExtra(INAPP_PURCHASE_DATA), data.getStringExtra(INAPP_DATA_SIGNATURE));
			} catch (JSONException | NullPointerException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			log("Purchase successful: " + purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void launchConsumeFlow(final Purchase purchase, final OnConsumeFinishedListener listener) {
		log("Consuming " + purchase.getSku() + " token " + purchase.getToken());
		// Consumes an owned token of either type, whereas the sample's consume refuses
		// subscriptions.
		m_Handler.post(() -> {
			SharedPreferences store = store(m_Context);
			if (store.contains(purchase.getToken())) {
				store.edit().remove(purchase.getToken()).apply();
				listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
			} else {
				listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
			}
		});
	}

	static String getResponseDesc(int code) {
		switch (code) {
			case BILLING_RESPONSE_RESULT_OK: return "0:OK";
			case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
			case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "7:Item Already Owned";
			case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
			case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
			case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
			case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
			// Response codes 2 to 6 and the other helper codes end here as Unknown, where the
			// sample gives each one its name.
			default: return code + ":Unknown";
		}
	}

	// The store's owned purchases on this device: purchase token -> "type:json".
	static SharedPreferences store(Context ctx) {
		return ctx.getSharedPreferences("iab_stand_in_store", Context.MODE_PRIVATE);
	}

	static Purchase toPurchase(String entry) {
		int colon = entry.indexOf(':');
		try {
			return new Purchase(entry.substring(0, colon), entry.substring(colon + 1), "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean isOwned(Context ctx, String sku) {
		for (Map.Entry<String, ?> e : store(ctx).getAll().entrySet())
			if (toPurchase((String) e.getValue()).getSku().equals(sku))
				return true;
		return false;
	}

	static String typeOf(String sku) {
		return sku.toLowerCase().contains("sub") ? "subs" : "inapp";
	}

	// Title and price come from the id: the price tier is picked by the id's hash.
	static SkuDetails skuDetails(String sku) {
		// Prices are made up from the product id rather than taken from the store.
		long[] tiers = { 990000L, 1990000L, 4990000L, 9990000L, 19990000L, 49990000L, 99990000L };
		long micros = tiers[(sku.hashCode() & 0x7fffffff) % tiers.length];
		try {
			JSONObject json = new JSONObject();
			json.put("productId", sku);
			json.put("type", typeOf(sku));
			json.put("price", String.format(java.util.Locale.US, "$%.2f", micros / 1000000.0));
			json.put("price_amount_micros", micros);
			json.put("price_currency_code", "USD");
			json.put("title", sku);
			json.put("description", "Product " + sku);
			return new SkuDetails(typeOf(sku), json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	void log(String msg) {
		if (m_bDebugLog)
			Log.d(TAG, msg);
	}
}
