/*
 * Wraps an IabHelper so a host Activity can query, buy and consume Google Play in-app products and
 * subscriptions, and receive results through one OnEventListener callback. The constructor starts
 * an asynchronous setup. Only when setup succeeds is bHasGoogleAccount set and an inventory query
 * started, and refreshPurchases and getIAPSkuDetailsList check that flag before calling the store.
 * Inventory results are split into in-app and subscription purchase lists, which RetryItem,
 * ConsumeItem and the receipt getters read, while a separate detail query fills a
 * SKU-to-SkuDetails cache. The host must forward onActivityResult, onResume and onDestroy;
 * onDestroy nulls mHelper, which makes late callbacks return early.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Inventory;
import com.android.vending.util.Purchase;
import com.android.vending.util.SkuDetails;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class IAPHandler 
{
	static final String TAG = "IAPHandler";
	
	// Activity request codes (used for onActivityResult)
    static final int RC_REQUEST = 668868;

    /**
     * Receives each IAP_* event; the contents of param depend on eventType. For example,
     * IAP_PURCHASE_SUCCESS carries the purchase text, the developer payload and a flag that is "1"
     * only for re-sent subscription receipts and "0" otherwise.
     */
    public interface OnEventListener
    {
    	public void onEventCall(int eventType, final String... param);
    }
    
    /**
     * Set only by the setup callback: true after billing setup succeeds, false after it fails.
     */
    public boolean bHasGoogleAccount = false;
    // The helper object
    public IabHelper mHelper;
    
    /**
     * Set by requeryStoreSubsReceipt so that the next successful inventory result also sends
     * subscription receipts; it is cleared after that send, and it stays set if the query fails or
     * is never started.
     */
    private boolean bReQueryStoreSubsReceipt = false;
    
    // The inventory we are examining (if we do an inventory check)
    Inventory mInventory = null;
    /**
     * Event codes passed as eventType to OnEventListener.
     */
    public final static int IAP_PURCHASE_FAIL    = 1;
    public final static int IAP_PURCHASE_SUCCESS = 2;
    public final static int IAP_CONSUME_FAIL     = 3;
    public final static int IAP_CONSUME_SUCCESS  = 4;
    public final static int IAP_QUERY_INVENTORY_FINISH  = 5;
    
    /**
     * Both lists are rebuilt on each successful inventory query; the in-app list is also emptied
     * after any consume result.
     */
    List <Purchase> mInApp_InventoryList = new ArrayList<Purchase>();
    List <Purchase> mSubs_InventoryList = new ArrayList<Purchase>();
    /**
     * Filled by mGotIAPListListener from both the inapp and subs queries and never cleared, so
     * once it holds any entry no further detail query is sent.
     */
    Map   <String, SkuDetails> mIAPSkuDetailList = new HashMap<String, SkuDetails>();
    
	Activity    mMainAC = null;
	OnEventListener    m_OnEventListener = null;
	/**
	 * Static, so shared by all instances: the currency is taken from the first SkuDetails seen and
	 * then kept, and the order ID is overwritten by each successful purchase.
	 */
	static String m_kIAPStoreCurrency="";
	static String  m_kOrderIDTemp= "";

	public static String  getStoreCurrency()
	{
		return m_kIAPStoreCurrency;
	}
	public void setOnEventListener(OnEventListener pListener)
	{
		m_OnEventListener = pListener;
	}
	/**
	 * Events are dropped when no listener is set.
	 */
	void notifyOnEventListener(int eventType, final String... param)
	{
		if ( m_OnEventListener != null )
			m_OnEventListener.onEventCall( eventType, param );
	}
	
	
	public static String getOrderID()
	{
		return m_kOrderIDTemp;
	}
	
	
	
	/**
	 * Setup runs asynchronously, so right after construction bHasGoogleAccount is still false and
	 * queries are skipped; the helper's debug logging is always enabled.
	 */
	public IAPHandler(Activity ac)
	{
		mMainAC = ac;
		loadData();
		
		String base64EncodedPublicKey = XlUtil.getGoogleStoreRSA(mMainAC);

		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(mMainAC, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			public void onIabSetupFinished(IabResult result) 
			{
				if (!result.isSuccess()) 
				{
					// Setup failure only reaches the log, because showErrDialog writes to the log
					// and shows nothing.
					showErrDialog("Problem setting up in-app billing: " + result);
					Log.i(TAG,"Please sign in google account.");
		  			bHasGoogleAccount =false;
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				bHasGoogleAccount = true;
                Log.i(TAG, "IabHelper setup successful.");
				refreshPurchases();
			}
		});
	}
	/**
	 * Returns a JSON array of cached detail objects for the requested SKUs. It returns "" when
	 * billing is not ready, when the list is empty or when the cache is empty; in the last case it
	 * starts both detail queries, so the caller must call again after they finish. Example: if the
	 * cache holds only "a", the request ["a","b"] gives a one-element array and "b" is skipped.
	 */
	public    String     getIAPSkuDetailsList(List <String> pItemList)
	{
		
		if ( mHelper != null && bHasGoogleAccount )
		{
			if ( pItemList.size() == 0 )
				return "";
			if( mIAPSkuDetailList.size() == 0  )
			{
				Log.i(TAG,  "queryIAPListAsync count: " +  pItemList.size() );
				mHelper.queryIAPListAsync("inapp", pItemList, this.mGotIAPListListener );
				mHelper.queryIAPListAsync("subs", pItemList, this.mGotIAPListListener );
				return "";
			}else 
			{
				JSONArray kItemArray = new JSONArray();
				for (int j = 0; j < pItemList.size(); j++) 
				{
					SkuDetails pDetail = mIAPSkuDetailList.get( pItemList.get(j));
					if ( pDetail != null )
						kItemArray.put( pDetail.getJson());				
		        }
				return kItemArray.toString();
			}
		}
		return "";
	}
	/**
	 * Returns null for an unknown SKU or before the detail cache is filled.
	 */
	public SkuDetails getIAPStoreSkuDetails( String pProductID )
	{
		if ( mIAPSkuDetailList.size() != 0 )
			 return mIAPSkuDetailList.get( pProductID );
		return null;
	}
	

    
    // updates UI to reflect model
    public void updateUi() {}


    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        // Rebuilds both purchase lists from the full inventory, sorted by item type; items of
        // other types are ignored. The subscription receipts are re-sent before
        // IAP_QUERY_INVENTORY_FINISH, so listeners see the receipts first.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
            	showErrDialog("Failed to query inventory: " + result);
                return;
            }
            mInventory = inventory;
            mInApp_InventoryList.clear();
            mSubs_InventoryList.clear();
            List <Purchase> kConsumeList = inventory.getAllPurchases();
            for( Purchase pItem : kConsumeList )
            {
            	if( pItem.getItemType().equals("inapp"))
            		mInApp_InventoryList.add( pItem ) ;
            	else if( pItem.getItemType().equals("subs"))
            		mSubs_InventoryList.add( pItem ) ;
            }
            Log.i(TAG, String.format("Query inventory was successful. Consume Item: %d, Subscription Item: %d",
            		mInApp_InventoryList.size(),mSubs_InventoryList.size()));
            if( bReQueryStoreSubsReceipt )
            {
            	paycheckStoreSubsReceipt();
            	bReQueryStoreSubsReceipt = false;
            }
            
            notifyOnEventListener(IAP_QUERY_INVENTORY_FINISH, result.getMessage());
        }
    };
    
    /**
     * After disposal or on failure it reports IAP_PURCHASE_FAIL with the result message. On
     * success it stores the order ID for getOrderID before notifying with the purchase text, the
     * payload and "0".
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {			
            Log.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
            {
            	showErrDialog( "mHelper == null"); 
            	setWaitScreen(false);
            	notifyOnEventListener( IAP_PURCHASE_FAIL,result.getMessage());
            	return;
            }

            if (result.isFailure()) 
            {
            	showErrDialog("Error purchasing: " + result);
            	setWaitScreen(false);
                notifyOnEventListener( IAP_PURCHASE_FAIL,result.getMessage());
                return;
            }
            m_kOrderIDTemp = purchase.getOrderId();
            notifyOnEventListener( IAP_PURCHASE_SUCCESS, purchase.toString(),purchase.getDeveloperPayload(),"0");

            Log.i(TAG, "Purchase successful.");
        }
    };


    /**
     * Reports IAP_CONSUME_SUCCESS with the payload or IAP_CONSUME_FAIL with the result text. In
     * both cases it then empties the in-app list, so RetryItem and ConsumeItem see no in-app
     * purchase until the next inventory query.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            Log.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) 
            {
            	notifyOnEventListener( IAP_CONSUME_SUCCESS, purchase.getDeveloperPayload());
            }
            else 
            {
            	showErrDialog("Error while consuming: " + result);
            	notifyOnEventListener( IAP_CONSUME_FAIL,result.toString());
            }
            updateUi();
            setWaitScreen(false);
            Log.i(TAG, "End consumption flow.");
            
            mInApp_InventoryList.clear();
        }
    };
    
    IabHelper.QueryIAPListFinishedListener mGotIAPListListener = new IabHelper.QueryIAPListFinishedListener() 
    {
        public void onQueryIAPListFinished(int result, Inventory inventory) 
        {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // A result code of 0 counts as success. Details from the inapp and subs queries share
            // one map, so a SKU returned by both keeps whichever result arrived last.
            if (result == 0) 
            {
              // process the returned Inventory...
            	Collection <SkuDetails> itemlist = inventory.getAllSkuDetails();
            	for( SkuDetails pItem : itemlist )
            	{
            		mIAPSkuDetailList.put( pItem.getSku(), pItem );
            		if ( m_kIAPStoreCurrency.length() == 0 )
            		{
            			m_kIAPStoreCurrency = pItem.getCurrency();
            		}
            	}
                Log.i(TAG, "onQueryIAPListFinished: " + mIAPSkuDetailList.size());
            	
            } else 
            {
            	Log.i(TAG, "onQueryIAPListFinished fail: " + result );
            }
        }
    };
    
    
    /**
     * Starts an inventory query; it is called after setup, on resume and by
     * requeryStoreSubsReceipt.
     */
    void refreshPurchases() 
    {
        if ( mHelper == null || !bHasGoogleAccount) 
        	return;
        try 
        {
        	Log.i(TAG, "Querying iap inventory.");
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IllegalStateException e) 
		{
			Log.i(TAG, "Please retry in a few seconds."); 
			Log.e( TAG, e.getLocalizedMessage() );
			mHelper.flagEndAsync();
		}
		
    }
    
    /**
     * Details come from the last inventory, not from mIAPSkuDetailList. Subscriptions without
     * details are left out, and so are all of them when no inventory has arrived yet.
     */
    String     getSubsItems()
    {
		JSONArray kItemArray = new JSONArray();
		for( Purchase pItem: mSubs_InventoryList )
		{
			 SkuDetails pDetail = null;
			 if( mInventory != null )
			 {
				 pDetail = mInventory.getSkuDetails( pItem.getSku() );
				 if ( pDetail != null )
					 kItemArray.put( pDetail.getJson() );
			 }
			 
		}
		return kItemArray.toString();
    }
    /**
     * Returns each owned subscription's original purchase JSON string as an array element, or an
     * empty string rather than "[]" when none are owned.
     */
    public String     getSubscribeReceipt()    
    {
		if ( mSubs_InventoryList == null ||  mSubs_InventoryList.size()==0 )
		{
			Log.i(TAG, "No purchased subscribe item.");
			return "";
		}
		JSONArray kItemArray = new JSONArray();
		for( Purchase pItem: mSubs_InventoryList )
		{
			kItemArray.put( pItem.getOriginalJson() );
		}
		return kItemArray.toString();
    	
	}
    
    
    /**
     * Receipts are sent only after the inventory query succeeds. While billing is not ready
     * nothing is queried, and the flag waits for a later successful query, such as one started by
     * onResume.
     */
    public void    requeryStoreSubsReceipt()
    {
    	bReQueryStoreSubsReceipt = true;
    	refreshPurchases();
    }
    
    private void    paycheckStoreSubsReceipt()
    {
    	{
    		// Reuses IAP_PURCHASE_SUCCESS with an empty payload and "1" as the third argument, to
    		// mark an array of subscription receipts rather than a single purchase.
    		notifyOnEventListener( IAP_PURCHASE_SUCCESS, getSubscribeReceipt(), "","1");
    	}
    	
    }
    
    // We're being destroyed. It's important to dispose of the helper here!
    public void onDestroy() 
    {
		Log.i(TAG,"onDestroy");
		// destroy iap helper
		if (mHelper != null) 
		{
			mHelper.dispose();
			// The listeners test this field for null, so callbacks that arrive after disposal
			// return early.
			mHelper = null;
		}
    }

	/**
	 * Returns false for any request code other than RC_REQUEST, which PurchaseItem passes to the
	 * helper, so the host can handle its own results. Returns true only when the helper accepted
	 * the result, which then leads to mPurchaseFinishedListener.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if( requestCode != RC_REQUEST )
			return false;
		String STR_Data = "data=null";
		if( data != null )
			STR_Data = data.toString();
		Log.i(TAG,  String.format( "onActivityResult requestCode:%d resultCode:%d IntentData:%s",
    			requestCode, resultCode, STR_Data ));
    	if (mHelper == null) return false;

        // Pass on the activity result to the helper for handling
    	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
    	{
    		return false;
        }
        else 
        {
            Log.i(TAG, "onActivityResult handled by IABUtil.");
        }
		return true;
	}

	public void onResume() 
	{
		Log.i(TAG,"onResume");
		
		refreshPurchases();
	}
    
	
	/**
	 * A kIAPType of 1 selects "subs" and any other value selects "inapp". The accountId sent with
	 * the flow is the MD5 of the current user ID, and the result arrives in
	 * mPurchaseFinishedListener once the host forwards onActivityResult.
	 */
	public void PurchaseItem(String pItemSKU,final String pPayload,int kIAPType)
	{
		Log.i(TAG,"Purchase button clicked, launching purchase flow.");
		setWaitScreen(true);
		String strItemType = "inapp";
		if( kIAPType == 1)
			strItemType = "subs";
		Log.i(TAG, String.format("Launching purchase flow: %s type: %s",pItemSKU,strItemType));
		try {
			
			Bundle bundle = new Bundle();  
			bundle.putString("accountId", XlUtil.getMD5(XlAccountAPI.GetUserID()));
			mHelper.launchPurchaseFlow(mMainAC, pItemSKU, strItemType, RC_REQUEST, mPurchaseFinishedListener, pPayload, bundle);
		} catch (IllegalStateException e) {
			Log.d(TAG, "Please retry in a few seconds.");
			Log.e(TAG, e.getLocalizedMessage() );
			mHelper.flagEndAsync();
		}
	}
	
	/**
	 * Sends the same event and arguments as a fresh in-app purchase, so the listener cannot tell a
	 * retry from a new purchase; nothing is sent when no in-app purchase is owned.
	 */
	public void RetryItem()
	{
		if ( mInApp_InventoryList == null || mInApp_InventoryList.size()==0 )
		{
			Log.i(TAG, "No purchased item need to retry.");
			return;
		}
		
		// only the first purchased item is retried
		for( Purchase pItem : mInApp_InventoryList )
		{
			Log.i(TAG, "RetryItem get Purchase sku["+pItem.getSku()+"] payload["+pItem.getDeveloperPayload()+"]");
			notifyOnEventListener( IAP_PURCHASE_SUCCESS, pItem.toString(), pItem.getDeveloperPayload(),"0");
			break;
		}
	}
	/**
	 * pItemSKU is matched only against owned subscriptions, which report success without a store
	 * call. Otherwise the first owned in-app purchase is consumed, whatever its SKU, and the
	 * result arrives in mConsumeFinishedListener.
	 */
	public void ConsumeItem( String pItemSKU, final String pPayload )
	{
		if ( mHelper == null )
		{
			Log.d(TAG, "ConsumeItem mHelper == null");
			return;
		}
		Log.i(TAG, "ConsumeItem");
		Purchase pItem = null;
		for( Purchase pTempItem: mSubs_InventoryList )
		{
			if ( pTempItem.getSku().contentEquals( pItemSKU))
			{
				pItem = pTempItem;
				break;
			}
		}
		if ( pItem != null )
		{
			Log.i(TAG, "Subscriptions can't be consumed. Return Success directly.");
			notifyOnEventListener( IAP_CONSUME_SUCCESS, pItem.getDeveloperPayload());
			return;
		}
		
		for( Purchase temp: mInApp_InventoryList )
		{
			pItem = temp;
			break;
		}
		if ( pItem == null )
		{
			Log.i(TAG, "No ConsumeItem");
			return;
		}
		mHelper.launchConsumeFlow(pItem, mConsumeFinishedListener);
	
	}
	/**
	 * Only logs the text at error level; no dialog is shown.
	 */
	void showErrDialog( String strError)
	{
		Log.e(TAG, strError); 
	}
	void alert(String message) 
	{
        AlertDialog.Builder bld = new AlertDialog.Builder(mMainAC);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.i(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
	void setWaitScreen(boolean b) 
	{
	}
	void loadData() 
	{

	}
	void saveData() 
	{

	}
	
}
