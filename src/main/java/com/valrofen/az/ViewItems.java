/*
 * Loads the item grid for the current company and branch into a ListView through AdpterFullItem.
 * GetItems builds a single GET from three filters. The filters stay empty unless the activity was
 * started with FromQuery, in which case they come from static fields of qf_item and
 * OpenSelctItemDg. Each returned entry becomes a FullItems. A failure is shown as a toast that
 * tells a network error apart from any other error.
 */
package com.valrofen.az;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrofen.az.Adpater.AdpterFullItem;
import com.valrofen.az.Items.FullItems;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The items of the company's current branch with price, balance, batch, profit and expiry. Opened
 * from qf_item's Query (extra FromQuery), it is narrowed by qf_item's supplier and status and by
 * the items chosen in OpenSelctItemDg.
 */
public class ViewItems extends Activity {
    private MainFunction mainFunction;
    ArrayList<FullItems> data = new ArrayList<FullItems>();
    AdpterFullItem adapter;
    ListView ListItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_items);
        mainFunction = new MainFunction();
        ListItems = findViewById(R.id.ListItems);
        adapter = new AdpterFullItem(this, R.layout.full_item_template, data, 1);
        ListItems.setAdapter(adapter);
        GetItems();
    }

    void GetItems() {
        // Empty filters are still sent, as empty query parameters, when the activity was not
        // opened from the query screen.
        String supplier = "", stat = "", items = "";
        if (getIntent().getBooleanExtra("FromQuery", false)) {
            // qf_item keeps the placeholder's whole text while it is selected: no supplier then.
            supplier = qf_item.SPN_ITMES_SUPPLIER.startsWith("إختر") ? "" : qf_item.SPN_ITMES_SUPPLIER;
            stat = qf_item.SPN_ITMES_STAT;
            // Single quotes are removed from the item selection before it goes into the URL.
            items = OpenSelctItemDg.SelectedItemss.replace("'", "");
        }
        // The filter values are joined in raw; the next line escapes only spaces.
        String url = ApiUrl.GetAZItemsGrid(mainFunction.GetCurrntApiUrl(this)) + "company=" + mainFunction.GetCurrntCompany(this)
                + "&loc=" + mainFunction.GetLoc(this) + "&supplier=" + supplier + "&stat=" + stat + "&items=" + items;
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url.replaceAll(" ", "%20"),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject o = response.getJSONObject(i);
                                // All eight fields are read as strings, including balance, price
                                // and profit. An entry missing a key is skipped.
                                data.add(new FullItems(o.getString("Item_cd"), o.getString("ITM_NM"), o.getString("BAL"),
                                        o.getString("PRC"), o.getString("PKNM"), o.getString("PRFT1"), o.getString("BS_NO"), o.getString("EXPDT")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A NetworkError gets the connection message; any other error gets the
                        // general one.
                        if (error instanceof NetworkError) {
                            Toast.makeText(ViewItems.this, "تأكد من إتصالك بالإنترنت", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ViewItems.this, "خطأ ما ", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("Error.Response", error.toString());
                    }
                });
        // The timeout is 500000 ms and there are 0 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
    }
}
