/*
 * Screen that loads and lists the detail lines of one invoice, identified by the TR_NO and TR_TY
 * extras of the starting intent. onCreate reads those extras, shows a cancelable progress dialog
 * and calls fillAztrd, which sends one GET request built from ApiUrl and the current settings held
 * by MainFunction. The response is parsed into AZTRD rows in the data list and handed to an
 * AdpterAztrd on the RecyclerView. The dialog is dismissed on both success and error.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrofen.az.Adpater.AdpterAztrd;
import com.valrofen.az.Items.AZTRD;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AztrdView extends Activity {

    private String TR_NO;
    private String TR_TY;
    Typeface tf;
    ProgressDialog progressDialog;
    ArrayList<AZTRD> data = new ArrayList<AZTRD>();
    EditText search;
    MainFunction mainFunction;

    AdpterAztrd adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aztrd_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        tf = Typeface.createFromAsset(
                getAssets(), "fonts/cairounbold.ttf");

        // getExtras returns null when the intent has no extras, and the next line then throws, so
        // this screen must be started with TR_NO and TR_TY set.
        Bundle bundle = getIntent().getExtras();
        TR_NO = bundle.getString("TR_NO");
        TR_TY = bundle.getString("TR_TY");

        mainFunction = new MainFunction();


        progressDialog = ProgressDialog.show(this, null, "تحميل تفاصيل الفاتورة", true);

        // Because the dialog is cancelable, the user can dismiss it while the request is still
        // running.
        progressDialog.setCancelable(true);


        fillAztrd();




        TextView Back = (TextView) findViewById(R.id.back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

    }

    private void fillAztrd() {
        // Query values are joined in as they are, with no URL encoding, in the order TR_NO, loc,
        // TR_TY, company, right after the endpoint's trailing question mark.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                ApiUrl.GetAZTRDFROMAZTRH(mainFunction.GetCurrntApiUrl(this))+
                        "TR_NO=" + TR_NO+ "&loc=" +mainFunction.GetLoc(this)+"&TR_TY="+TR_TY+
                        "&company=" + mainFunction.GetCurrntCompany(this),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final JSONArray jsonArray) {

                        // Rows are added only while the list is empty, so a repeated response does
                        // not duplicate lines, but the adapter below is rebuilt either way.
                        if (data.size()==0) {

                        Log.d("Response", jsonArray.toString());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                // getString and getDouble throw JSONException when a key is
                                // missing or a value cannot be read as a number. The catch then
                                // skips only that row, so one bad element leaves the others in the
                                // list.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String itmNm = jsonObject.getString("itmnm");
                                String mitmNm = jsonObject.getString("mitmnm");
                                String mitmCd = jsonObject.getString("mitm_cd");
                                String itmCd = jsonObject.getString("itm_cd");
                                String ln_no = jsonObject.getString("ln_no");
                                String qty = jsonObject.getString("qty");
                                String qty1 = jsonObject.getString("qty1");
                                double prc = jsonObject.getDouble("prc");
                                double total = jsonObject.getDouble("total");
                                // These locals shadow the TR_TY and TR_NO fields, so each row
                                // carries the values the server returned, not the ones from the
                                // intent.
                                String TR_TY = jsonObject.getString("tr_ty");
                                String TR_NO = jsonObject.getString("tr_no");
                                String csh_cd = jsonObject.getString("csh_cd");
                                String cst_cd = jsonObject.getString("cst_cd");
                                String rank = jsonObject.getString("rank");
                                String disc = jsonObject.getString("disc");
                                String rmrk1 = jsonObject.getString("rmrk1");
                                String cstnm = jsonObject.getString("cstnm");
                                String prcdgreenm = jsonObject.getString("prcdgreenm");
                                String printed = jsonObject.getString("printed");
                                String pkNm = jsonObject.getString("pknm");
                                String acc_no = jsonObject.getString("acc_no");
                                String PkId = jsonObject.getString("pkid");
                                String Expdt= jsonObject.getString("expdt");


                                data.add(new AZTRD(itmNm, mitmNm, mitmCd, itmCd, ln_no, qty, qty1, prc,
                                        total, TR_TY, TR_NO, csh_cd, cst_cd, rank, disc,
                                        rmrk1, cstnm, prcdgreenm, printed, pkNm, acc_no, PkId, Expdt));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }}

                            // This runs even when the list was already filled, and an empty
                            // response installs an adapter over an empty list.
                            RecyclerView recyclerView = findViewById(R.id.RCAZTRHVIEW);
                            adapter = new AdpterAztrd(AztrdView.this, R.layout.aztrd_gridview_template, data,false);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(AztrdView.this));




                        progressDialog.dismiss();


                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only NetworkError gets the connectivity message. Timeouts and server errors are
                // other VolleyError subclasses and get the generic toast.
                if (error
                        instanceof NetworkError) {

                    Toast.makeText(AztrdView.this,
                            "تأكد من إتصالك بالإنترنت", Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(AztrdView.this,
                            "خطأ ما ", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
                Log.d("حدث خطأ", error.toString());
            }
        });
        // The timeout is 500000 ms with zero retries, so the request is sent once and can wait
        // about 8.3 minutes before the error listener runs. The backoff multiplier has no effect
        // without retries.
        jsonArrayRequest.setRetryPolicy
                (new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request starts only once it is added to the queue returned by
        // MySingleton.getMinstance.
        MySingleton.getMinstance(this).addRequestQueuex(jsonArrayRequest);
    }


}
