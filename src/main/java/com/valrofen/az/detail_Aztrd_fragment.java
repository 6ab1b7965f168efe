/*
 * Loads the line items of one transaction from the server and lists them in a RecyclerView.
 * onCreateView inflates the layout into the static view field, empties the list through ClearGrid
 * when TR_NO is "0", then calls the static fillgrid. The Volley callback in fillgrid rebuilds
 * gridArray2 from the JSON array and attaches a fresh AdpterAztrd. Because TR_NO, TR_TY, Print,
 * the view and the list are static, other code can set the transaction before the fragment is
 * shown or call fillgrid directly; fillgrid always draws into whichever view was inflated last.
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

import com.valrofen.az.Adpater.AdpterAztrd;
import com.valrofen.az.Items.AZTRD;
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

public class detail_Aztrd_fragment extends Fragment {

    RecyclerView recyclerView2;
    /**
     * Static so the static fillgrid callback can reach the RecyclerView; it holds the layout from
     * the latest onCreateView.
     */
    public static View view;
    /**
     * Read by onCreateView: null skips loading entirely, and "0" first empties the list but still
     * sends a request with TR_NO=0.
     */
    public static String TR_NO = "";
    /**
     * Not a fillgrid parameter; fillgrid always sends this static value as TR_TY.
     */
    public static String TR_TY = "";
    /**
     * Passed unchanged to every AdpterAztrd this class creates.
     */
    public static Boolean Print =false;
    private String title;
    private int page;

    /**
     * Shared row list; each fillgrid response clears and refills this same object in place.
     */
    public static  ArrayList<AZTRD> gridArray2  = new ArrayList<AZTRD>();

    public detail_Aztrd_fragment() {
       }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        view=inflater.inflate(R.layout.rcyclview_detail_receipt, container, false);

        // ClearGrid must run after the inflate above, since it looks up recyclerView2 inside view.
        if(TR_NO != null) {
            if(TR_NO.equals("0")){
                ClearGrid(getActivity());
            }

            fillgrid(getActivity(),TR_NO);
        }

        return view;
    }
    //just clear grid
    public  void ClearGrid( Context context){
        // Emptying the list and attaching a new adapter over it shows no rows at once, without
        // waiting for a server reply.
        gridArray2.clear();
        final LinearLayoutManager layoutManager=
                new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true);
        layoutManager.setReverseLayout(true);
        recyclerView2=(RecyclerView) view.findViewById(R.id.recyclerView2);
        recyclerView2.setLayoutManager(layoutManager);
        recyclerView2. setAdapter(new AdpterAztrd(context, R.layout.aztrd_gridview_template, gridArray2,Print));
    }
     /**
      * Returns right after queueing the request; rows appear only when Volley delivers the
      * response on the main thread.
      */
     public static void fillgrid(final Context context , String Tr_no){

         // A new request queue is created on every call.
         RequestQueue requestQueue = Volley.newRequestQueue(context);
         final MainFunction  mainFunction = new MainFunction();
           // The parameters are appended to the API base as they are; e.g. TR_NO "15", loc "2",
           // TR_TY "3" and company "1" give base + "TR_NO=15&loc=2&TR_TY=3&company=1".
           String url = ApiUrl.GetAZTRDFROMAZTRH(mainFunction.GetCurrntApiUrl(context))+"TR_NO="+Tr_no+"&loc="+mainFunction.GetLoc(context)+"&TR_TY="+TR_TY+"&company="+mainFunction.GetCurrntCompany(context);
         JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                 (Request.Method.GET, url, new Response.Listener<JSONArray>() {
                     @Override
                     public void onResponse(JSONArray response) {

                         Log.d("Response", response.toString());
                         // Clearing first makes each response replace the rows instead of adding
                         // to those of an earlier call.
                         gridArray2.clear();
                         for(int i = 0 ; i < response.length() ; i++){
                             try {
                                 JSONObject jsonObject =response.getJSONObject(i);
                                 // A missing key, or a non-numeric pkprc or total, throws
                                 // JSONException; only that row is skipped and the loop goes on
                                 // with the rest.
                                 AZTRD aztrd =new AZTRD(jsonObject.getString("itmnm"),jsonObject.getString("mitmnm"),jsonObject.getString("mitm_cd"),jsonObject.getString("itm_cd"),
                                        jsonObject.getString("ln_no"),
                                        jsonObject.getString("qty") ,
                                        jsonObject.getString("qty1") ,
                                        jsonObject.getDouble("pkprc")  ,
                                        jsonObject.getDouble("total"),
                                        jsonObject.getString("tr_ty") ,
                                        jsonObject.getString("tr_no"),
                                        jsonObject.getString("csh_cd"),
                                        jsonObject.getString("cst_cd"),
                                        jsonObject.getString("rank"),
                                        jsonObject.getString("disc"),
                                        jsonObject.getString("rmrk1"),
                                        jsonObject.getString("cstnm"),
                                        jsonObject.getString("prcdgreenm"),
                                        jsonObject.getString("printed"),
                                        jsonObject.getString("pknm"),
                                        jsonObject.getString("acc_no"),
                                        jsonObject.getString("pkid"),
                                        jsonObject.getString("expdt"));
                                 gridArray2.add(aztrd);
                          }catch (JSONException e) {
                                 e.printStackTrace();
                             }

                         }

                         // A new layout manager and, below, a new adapter are built on each
                         // response, so the list is redrawn from scratch rather than notified of
                         // changes.
                         final LinearLayoutManager layoutManager=
                                 new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true);
                         layoutManager.setReverseLayout(true);
                         layoutManager.setStackFromEnd(true);
                         RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView2);
                         recyclerView.setLayoutManager(layoutManager);
                         recyclerView. setAdapter(new AdpterAztrd(context, R.layout.aztrd_gridview_template, gridArray2,Print));

                     }
                 }, new Response.ErrorListener() {
                     @Override
                     public void onErrorResponse(VolleyError error) {
                         // On failure only a log entry is written; gridArray2 and the shown list
                         // keep whatever they held.
                         Log.d("Error.Response", error.toString());
                     }
                 });
         requestQueue.add(jsArrayRequest);
     }









}
