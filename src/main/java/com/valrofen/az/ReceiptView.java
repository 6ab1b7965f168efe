/*
 * Shows the current company's receipt headers in a list. It fetches them with one Volley GET when
 * the screen is created and binds each JSON row to a ReceiptH in a RecyclerView. A progress dialog
 * covers the load, and every response and error path dismisses it. An empty result swaps the list
 * for the alternate layout, newLayout. A failed request shows a toast that tells network failures
 * apart from other errors.
 */
package com.valrofen.az;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrofen.az.Adpater.AdpterReceipt_h;
import com.valrofen.az.Items.ReceiptH;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptView extends Activity {
    AdpterReceipt_h adapter;
    /**
     * Backs the adapter and is cleared at the start of each response, so a repeated load replaces
     * the rows instead of appending to them.
     */
    ArrayList<ReceiptH>data = new ArrayList<>();
    ProgressDialog progressDialog;
    EditText search;
    LinearLayout layoutRecyle,newLayout;
    MainFunction mainFunction;
    Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_h_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        tf = Typeface.createFromAsset(getAssets(), "fonts/cairounbold.ttf");

        layoutRecyle = (LinearLayout)findViewById(R.id.layoutRecyle);
        newLayout = (LinearLayout)findViewById(R.id.newLayout);
        mainFunction = new MainFunction();
        // Shown before the request is queued and left cancelable, so the user can dismiss it while
        // the load is still pending.
        progressDialog = ProgressDialog.show(ReceiptView.this, null,  "تحميل سندات القبض", true);
        progressDialog.setCancelable(true);
        fillAztrh();
        TextView back = (TextView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
    private void fillAztrh() {

        RequestQueue queue = Volley.newRequestQueue(this);
        // The company parameter is appended directly to the string ApiUrl.GetAZACCTRH returns; no
        // separator is added here.
        final String  url = ApiUrl.GetAZACCTRH(mainFunction.GetCurrntApiUrl(ReceiptView.this)) + "company=" + mainFunction.GetCurrntCompany(ReceiptView.this);

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());
                data.clear();
                // An empty array shows newLayout, hides the list and returns before any adapter is
                // created.
                if(response.length()<1){
                    progressDialog.dismiss();
                    newLayout.setVisibility(View.VISIBLE);
                    layoutRecyle.setVisibility(View.GONE);
                    return;
                }
                for(int i = 0; i < response.length(); i++) {
                    // An element that fails to parse is logged and skipped while the loop
                    // continues, so the list can hold fewer rows than the response.
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        data.add(new ReceiptH(obj.getString("tr_no"), obj.getString("tr_tynm"), obj.getString("tr_dt"),obj.getString("total"), obj.getString("tr_no"), obj.getString("tr_ty")));

                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
                progressDialog.dismiss();
                newLayout.setVisibility(View.GONE);
                layoutRecyle.setVisibility(View.VISIBLE);
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.RCRECEIPTVIEW);
                // A new adapter is built over the same data list on each successful response
                // instead of the old one being updated.
                adapter = new AdpterReceipt_h(ReceiptView.this, R.layout.receipt_h_template, data);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(ReceiptView.this));
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only NetworkError gets the connectivity message; every other VolleyError, such
                // as a server error, gets the generic one.
                if (error instanceof NetworkError) {
                    Toast.makeText(ReceiptView.this, "تأكد من إتصالك بالإنترنت", Toast.LENGTH_SHORT).show();

                }
                else {
                    Toast.makeText(ReceiptView.this, "خطأ ما ", Toast.LENGTH_SHORT).show();
                }
                Log.d("حدث خطأ", error.toString());
                progressDialog.dismiss();
            }
        });
        queue.add(jsArrayRequest);
    }
}
