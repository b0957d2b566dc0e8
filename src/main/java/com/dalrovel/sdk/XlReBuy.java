/*
 * Shows the user's unfinished orders fetched from the account server and lets the user re-run a
 * Google Play purchase for one of them. getBillingItemList loads the orders into m_kList, and
 * RecyclerViewAdapter draws them. Tapping a row records its index in m_nNowBuyPos and starts a
 * purchase through IAPHandler. The handler's events then consume the item, show an error with a
 * retry, or hand the receipt to OnReIAPPayCheck, which posts it to the server and reloads the
 * list.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrovel.sdk.ibridge.IAPHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XlReBuy extends Activity
{
    final String                    TAG             = "XlReBuy";
    View                            mView;
    Activity                        mThisActivity;
    IAPHandler                      m_kIAPHandler;
    /**
     * Index into m_kList of the row last tapped. The IAP callbacks use it to find the order they
     * belong to, and it stays 0 until a row is tapped.
     */
    int                             m_nNowBuyPos;
    ArrayList<BillingItem>          m_kList         = new ArrayList<>();
    RecyclerViewAdapter             m_kAdapter      = new RecyclerViewAdapter();
    private RecyclerView            m_kRecyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        int layoutID = XlUtil.GetResourseIdByName(this,"layout", "x_rebuy");
        mView = getLayoutInflater().inflate(layoutID, null);
        setContentView(mView);

        // Must be set before getBillingItemList runs a few lines below, because that method passes
        // it to the web task.
        mThisActivity = this;

        m_kRecyclerView = (RecyclerView)findViewById(XlUtil.GetResourseIdByName(this,"id", "xl_rebuy_list"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        m_kRecyclerView.setLayoutManager(layoutManager);
        // The request is asynchronous, so the adapter attached next starts with an empty list and
        // is refreshed by notifyDataSetChanged when the response arrives.
        getBillingItemList();
        m_kRecyclerView.setAdapter(m_kAdapter);

        // IAPHandler is created only when Play services are present. Otherwise it stays null, each
        // REIAP_ method and lifecycle forward returns without acting, and taps start no purchase.
        if (XlUtil.hasGooglePlayServices(mThisActivity))
        {
            m_kIAPHandler = new IAPHandler(mThisActivity);
            m_kIAPHandler.setOnEventListener(new IAPHandler.OnEventListener()
            {
                @Override
                public void onEventCall(int nEventID, final String... params)
                {
                    switch (nEventID)
                    {
                        // Event 1 carries a message in params[0]. It is handled on the UI thread
                        // because it may show a dialog.
                        case 1:
                        {
                            mThisActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // A message containing -1005 consumes the selected order
                                    // instead of showing the message.
                                    if (params[0].contains("-1005"))
                                    {
                                        REIAP_OrderFinish(getListData(m_nNowBuyPos).product_id, getListData(m_nNowBuyPos).orderid);
                                    }
                                    else
                                    {
                                        String msg = params[0];
                                        // For -1002, the x_google_iap_1002_msg text is appended
                                        // when that string resource exists. A lookup result of 0
                                        // means it is absent, and checkmsg stays empty.
                                        if (msg.contains("-1002"))
                                        {
                                            String checkmsg = "";
                                            int ms_id = XlUtil.GetResourseIdByName(mThisActivity,"string", "x_google_iap_1002_msg");
                                            if(0 != ms_id)
                                            {
                                               checkmsg = mThisActivity.getResources().getString(ms_id);
                                            }
                                            msg = msg + "\n\n" + checkmsg;
                                        }

                                        XlUtil.GetDialog(mThisActivity, "IAP Info", msg)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // Pressing OK asks IAPHandler to retry the purchase.
                                                        REIAP_OrderRetry();
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            });
                            break;
                        }

                        // Event 2 delivers receipt, payload and type as its first three params.
                        // Unlike event 1, it is not posted to the UI thread before the server
                        // check starts.
                        case 2:
                        {
                            String receipt        = params[0];
                            String payload        = params[1];
                            String type           = params[2];

                            OnReIAPPayCheck(getListData(m_nNowBuyPos).orderid, receipt, payload, type);
                            break;
                        }

                        // Event 5 consumes the selected order once the inventory query finishes.
                        // The size check covers only an empty list: with no tap, m_nNowBuyPos is
                        // 0, so the first order is used.
                        case 5:
                        {
                            Log.i(TAG, "IAP_QUERY_INVENTORY_FINISH");
                            if (m_kList.size() > 0)
                            {
                                REIAP_OrderFinish(getListData(m_nNowBuyPos).product_id, getListData(m_nNowBuyPos).orderid);
                            }
                            break;
                        }
                    }
                }
            });
        }        
    }

    @Override
    protected void onResume()
    {
        Log.i(TAG, "onResume");
        super.onResume();
        if (m_kIAPHandler != null)
            m_kIAPHandler.onResume();
    }

    @Override
    protected void onDestroy()
    {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        if (m_kIAPHandler != null)
            m_kIAPHandler.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "onActivityResult! requestCode:" + requestCode + " resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (m_kIAPHandler != null)
            m_kIAPHandler.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * ArrayList.get throws IndexOutOfBoundsException for a position outside m_kList. Callers pass
     * m_nNowBuyPos or an adapter position.
     */
    BillingItem getListData(int pos)
    {
        return m_kList.get(pos);
    }

    /**
     * Keeps list, views and adapter in step. The item leaves m_kList, its child view is removed,
     * and the adapter is told about the removal and that items from pos onward shifted.
     */
    void removeItem(int pos)
    {
        Log.i(TAG, String.format("removeItem: %d name: %s", pos, getListData(pos).name));
        m_kList.remove(pos);
        m_kRecyclerView.removeViewAt(pos);
        m_kAdapter.notifyItemRemoved(pos);
        m_kAdapter.notifyItemRangeChanged(pos, m_kList.size());
    }

    // 取得補單資料
    void getBillingItemList()
    {
        HashMap<String, String> args = new HashMap<>();
        XlAccountAPI.MakeArg(args, 9, XlAccountAPI.GetUserID());
        String url = XlAccountAPI.MakeURL(13, args);
        if (XlUtil.DEBUG_LOG)
        {
            Log.i(TAG, url);
        }

        XlWebDataAsynTask task = new XlWebDataAsynTask(mThisActivity);
        task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
        {
            @Override
            public void onCompleted(String response)
            {
                // Cleared first so that a reload replaces the rows instead of appending to them.
                m_kList.clear();

                if (XlUtil.DEBUG_LOG)
                {
                    Log.i(TAG, response);
                }

                try
                {
                    JSONObject jRoot = new JSONObject(response);
                    String nums = jRoot.getString("nums");
                    // A count of "0" returns to Login and closes the activity. The return also
                    // skips the adapter refresh below.
                    if (nums.contentEquals("0"))
                    {
                        XlAccountAPI.Login();
                        finish();
                        return;
                    }

                    TextView tv = (TextView)mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity,"id", "xl_rebuy_nums"));
                    // The count is inserted into the x_rebuy_item_nums string through getString's
                    // format argument.
                    tv.setText(getString(XlUtil.GetResourseIdByName(mThisActivity, getPackageName(),"string", "x_rebuy_item_nums"), nums));

                    // Each item needs orderid, name and product_id. A missing key throws
                    // JSONException, which the catch below handles.
                    JSONArray items = jRoot.getJSONArray("items");
                    for(int i = 0; i < items.length(); ++i)
                    {
                        JSONObject item = (JSONObject)items.get(i);
                        m_kList.add(new BillingItem(item.getString("orderid"), item.getString("name"), item.getString("product_id")));
                    }
                }
                catch (Exception e)
                {
                    // A parse or lookup failure is treated like an empty result: back to Login and
                    // finish, though the adapter is still refreshed afterwards.
                    e.printStackTrace();
                    XlAccountAPI.Login();
                    finish();
                }

                // 更新一次
                m_kAdapter.notifyDataSetChanged();
            }
        });
        task.execute(url);
    }

    /**
     * Returns true only when the purchase was handed to IAPHandler, which needs Play services and
     * a Google account. The order id goes in as the purchase payload, and the third argument is
     * logged as type; a tap passes 0.
     */
    boolean REIAP_OrderStart(String product_id, String order_id, int position)
    {
        if (mThisActivity == null)
        {
            return false;
        }

        if (m_kIAPHandler != null && m_kIAPHandler.bHasGoogleAccount)
        {
            Log.i(TAG,String.format("REIAP_OrderStart product: %s payload: %s type: %d", product_id, order_id, position));
            m_kIAPHandler.PurchaseItem(product_id, order_id, position);
            return true;
        }
        else
        {
            Log.i(TAG, "Check Google Account first!");
            return false;
        }
    }

    /**
     * Consumes the product with the order id as payload. Does nothing without an IAPHandler.
     */
    void REIAP_OrderFinish(String product_id, String order_id)
    {
        if (mThisActivity == null)
        {
            return;
        }

        if (m_kIAPHandler == null)
        {
            return;
        }
        Log.i(TAG,String.format("REIAP_OrderFinish product: %s payload: %s", product_id, order_id));
        m_kIAPHandler.ConsumeItem(product_id, order_id);
    }

    void REIAP_OrderRetry()
    {
        if (mThisActivity == null)
        {
            return;
        }

        if (m_kIAPHandler == null)
        {
            return;
        }

        m_kIAPHandler.RetryItem();
    }

    /**
     * Posts a purchase result for order orderId_org to the server, then reloads the list whatever
     * the response. Type "0" receipts are parsed here for productId, orderId and purchaseToken.
     * Type "1" receipts are sent raw, and any other type leaves those three fields empty.
     */
    void OnReIAPPayCheck(String orderId_org, String receipt, String payload, String type)
    {
        if (mThisActivity == null)
        {
            return;
        }

        String url = XlAccountAPI.kBaseURL;
        Log.i(TAG,"OnReIAPPayCheck url: " + url);

        try
        {
            String product_id    = "";
            String google_order_id = "";
            String purchaseToken = "";
            if(receipt.length() != 0 && type.equals("0"))
            {
                // Text before the first '{' is dropped so only the JSON object is parsed. For
                // example, "sig{\"productId\":...}" becomes "{\"productId\":...}".
                receipt = receipt.substring(receipt.indexOf('{'));
                JSONObject jReceipt = new JSONObject(receipt);
                product_id = jReceipt.getString("productId");
                google_order_id = jReceipt.getString("orderId");
                purchaseToken = jReceipt.getString("purchaseToken");
            }

            HashMap<String, String> args = new HashMap<>();
            XlAccountAPI.MakeArg(args, 13,  "google");
            XlAccountAPI.MakeArg(args, 0,   XlAccountAPI.GetUserID());
            XlAccountAPI.MakeArg(args, 11,  XlAccountAPI.GetCharid());
            XlAccountAPI.MakeArg(args, 10,  XlAccountAPI.GetWorldid());
            XlAccountAPI.MakeArg(args, 14,  XlAccountAPI.GetCharLevel());
            XlAccountAPI.MakeArg(args, 15,  XlUtil.getTimeStamp());
            XlAccountAPI.MakeArg(args, 16,  product_id);
            XlAccountAPI.MakeArg(args, 17,  mThisActivity.getPackageName());

            // Request 14's content is built from the numbered args, and then the order and token
            // fields are appended by hand in key=value form.
            String content = XlAccountAPI.MakeURLContent(14, args);
            content += "&orderId="          + google_order_id;
            content += "&orderId_org="      + orderId_org;
            content += "&order_key="        + XlWebPayData.getInst().m_xlOrderKey;
            content += "&payload="          + payload;
            content += "&purchaseToken="    + purchaseToken;

            if (type.equals("1"))
            {
                content += "&receipt="     + receipt;
            }

            // the content carries the order key and purchase token
            if (XlUtil.DEBUG_LOG)
            {
                Log.i(TAG,"OnReIAPPayCheck postContent: " + content);
            }

            XlWebDataAsynTask task = new XlWebDataAsynTask(mThisActivity, XlWebDataAsynTask.eMethodType.Java_Post, true);
            task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
            {
                @Override
                public void onCompleted(String response)
                {
                    Log.i(TAG,"OnReIAPPayCheck Result: " + response);
                    // 重新呼叫補單
                    getBillingItemList();
                }
            });
            // execute receives the URL and the content as two params. The callback reloads the
            // list, so the rows reflect the server's state after the check.
            task.execute(url, content);
        }
        catch (JSONException e)
        {
            // Only JSON parse failures land here. In that case the request is never sent and the
            // list is not reloaded.
            e.printStackTrace();
        }
    }

    /**
     * Adapter over m_kList. Rows are inflated from the x_rebuy_card layout and show each order's
     * id and name.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>
    {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
        {
            View view = LayoutInflater.from(mThisActivity).inflate(XlUtil.GetResourseIdByName(mThisActivity,"layout", "x_rebuy_card"), viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerViewAdapter.ViewHolder viewHolder, final int position)
        {
            // The click handler captures this bind's position and item. A tap stores that position
            // as m_nNowBuyPos before starting the purchase.
            final BillingItem data = getListData(position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    m_nNowBuyPos = position;
                    REIAP_OrderStart(data.product_id, data.orderid, 0);
                }
            });
            viewHolder.item_order_id.setText(data.orderid);
            viewHolder.item_name.setText(data.name);
        }

        @Override
        public int getItemCount()
        {
            return m_kList.size();
        }

        /**
         * Finds the two text views once per row by resource name, so binding only has to set text.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView item_order_id;
            public TextView item_name;

            public ViewHolder(View view)
            {
                super(view);
                item_order_id = (TextView)view.findViewById(XlUtil.GetResourseIdByName(mThisActivity, "id", "item_order_id"));
                item_name = (TextView)view.findViewById(XlUtil.GetResourseIdByName(mThisActivity, "id", "item_name"));
            }
        }
    }

    /**
     * One order from the server reply. orderid is used as the purchase payload and is sent back as
     * orderId_org, and product_id is the Play product to buy.
     */
    class BillingItem
    {
        public String orderid;
        public String name;
        public String product_id;

        BillingItem(String oid, String n, String p_id)
        {
            orderid     = oid;
            name        = n;
            product_id  = p_id;
        }
    }
}
