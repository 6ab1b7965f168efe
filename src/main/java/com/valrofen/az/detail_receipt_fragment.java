/*
 * Fetches the account lines of one receipt and shows them in a RecyclerView. onCreateView inflates
 * the layout into the static view field and calls the static fillgrid with the static TR_NO and
 * TR_TY, so callers set those two before the fragment is created. fillgrid sends a Volley GET, and
 * its callback builds a new gridArray2 from the JSON array and attaches a fresh AdpterReceiptD to
 * the list inside the last inflated view.
 */
package com.valrofen.az;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrofen.az.Adpater.AdpterReceiptD;
import com.valrofen.az.Items.AZACCTRD;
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

public class detail_receipt_fragment extends Fragment {

    /**
     * Static so the static response callback can find recyclerView2; it refers to the latest
     * inflated layout.
     */
    public static View view;
    public static String TR_NO = "";
    public static String TR_TY = "";
    private String title;
    private int page;
    /**
     * Replaced by a new list on each response, so a reference taken earlier keeps the older rows.
     */
    public static  ArrayList<AZACCTRD> gridArray2  = new ArrayList<AZACCTRD>();

    public detail_receipt_fragment() {
       }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        view=inflater.inflate(R.layout.rcyclview_detail_receipt, container, false);

        // Runs on every onCreateView, so the rows are requested again each time the fragment's
        // view is rebuilt.
        fillgrid(getActivity(),TR_NO,TR_TY);





        return view;
    }


     /**
      * The parameters shadow the static TR_NO and TR_TY fields, so outside callers can load any
      * transaction without changing those fields.
      */
     public static void fillgrid(final Context context , String TR_NO ,  String TR_TY ){

         RequestQueue requestQueue = Volley.newRequestQueue(context);
         final MainFunction mainFunction = new MainFunction();
         String UrlPart = ApiUrl.GetAZACCTRD(mainFunction.GetCurrntApiUrl(context));
         // No loc parameter is sent here; e.g. TR_NO "7", TR_TY "4" and company "1" give base +
         // "TR_NO=7&TR_TY=4&company=1".
         String url = UrlPart+"TR_NO="+TR_NO+"&TR_TY="+TR_TY+"&company="+mainFunction.GetCurrntCompany(context);
         JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                 (Request.Method.GET, url, new Response.Listener<JSONArray>() {
                     @Override
                     public void onResponse(JSONArray response) {

                         Log.d("Response", response.toString());
                         // A fresh list rather than clear(), so the adapter from a previous
                         // response keeps its own list until the new adapter replaces it.
                         gridArray2   = new  ArrayList<AZACCTRD>();
                         for(int i = 0 ; i < response.length() ; i++){
                             try {
                                 JSONObject jsonObject =response.getJSONObject(i);
                                 // A missing key throws JSONException and drops only that row.
                                 AZACCTRD azacctrd =new AZACCTRD(jsonObject.getString("accnm"),jsonObject.getString("ln_no"),jsonObject.getString("db"),
                                         jsonObject.getString("repnm"));
                                 gridArray2.add(azacctrd);
                             }catch (JSONException e) {
                                 e.printStackTrace();
                             }

                         }

                         final LinearLayoutManager layoutManager=
                                 new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true);
                         layoutManager.setReverseLayout(true);
                         // The static view is the last onCreateView's; before any fragment was
                         // shown (newh() with no line distributed) there is no list to update.
                         if (view == null) return;
                         RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView2);
                         recyclerView.setLayoutManager(layoutManager);
                         AdpterReceiptD adpterReceiptD  = new AdpterReceiptD(context, R.layout.receipt_gridview_template, gridArray2);
                         recyclerView. setAdapter(adpterReceiptD);

                     }
                 }, new Response.ErrorListener() {
                     @Override
                     public void onErrorResponse(VolleyError error) {
                         // Errors are only logged; the list on screen stays as it was.
                         Log.d("Error.Response", error.toString());
                     }
                 });
         requestQueue.add(jsArrayRequest);
     }








}
