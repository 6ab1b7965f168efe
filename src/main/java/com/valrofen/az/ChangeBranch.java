/*
 * Lets the user choose a location from a searchable single-choice spinner filled from the server,
 * stores it through MainFunction.SetLoc, and then may open another screen chosen by the
 * InvoiceType intent extra. onCreate binds the spinner to arrayListGetBranch in Spinner_Create
 * before FillLOCS requests the data; readJSON_GetBranch fills that same list and notifies the
 * spinner's adapter. The static Branch starts as the stored location and is overwritten by each
 * selection. The ok button refuses to continue while Branch is empty.
 */
package com.valrofen.az;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrofen.az.Spinner.KeyPairBoolData;
import com.valrofen.az.Spinner.SingleSpinnerSearch;
import com.valrofen.az.Spinner.SingleSpinnerSearchPage;
import com.valrofen.az.Spinner.SpinnerListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeBranch extends Activity {
    LinearLayout BranchLayout ;
    Typeface tf;
    MainFunction mainFunction;
    TextView ok;
    TextView BranchText;
    /**
     * Static and shared across instances; holds the chosen location id as a string, where an empty
     * string means nothing is chosen.
     */
    public static  String  Branch = "";
    SingleSpinnerSearchPage SpinnerBranch;
    private ArrayList<KeyPairBoolData> arrayListGetBranch;
    TextView Back;
    /**
     * Stays 0 when the extra is absent, in which case ok only shows a success dialog instead of
     * opening another screen.
     */
    int InvoiceType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changebranch);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null ) {
            InvoiceType = bundle.getInt("InvoiceType");
        }
        mainFunction = new MainFunction();
        mainFunction.AddOnLineUsers(ChangeBranch.this);
        BranchLayout = findViewById(R.id.BranchLayout);
        mainFunction.FixLayout(this, BranchLayout);
        Back = (TextView)findViewById(R.id.back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tf = Typeface.createFromAsset(this.getAssets(), "fonts/cairounbold.ttf");
        arrayListGetBranch = new ArrayList<KeyPairBoolData>();
        BranchText = findViewById(R.id.BranchText);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks saving until a location id is set, either by a spinner pick or from the
                // stored location.
                if(Branch.equals("")){
                    SweetAlertDialog pDialog = new SweetAlertDialog(ChangeBranch.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                    pDialog.setTitleText("يجب إختيار الفرع");
                    pDialog.setCancelable(true);
                    pDialog.setConfirmText(ChangeBranch.this.getString(R.string.ok));
                    pDialog.show();
                    pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(getResources().getColor(R.color.Overcolor));

                }else {
                    // Saves both the id and the text currently shown, which after a spinner pick
                    // has the form "id-name".
                    mainFunction.SetLoc(ChangeBranch.this, Branch, BranchText.getText().toString());
                    // Values 1–3 open AztrhInvioce and 4–6 open AztrhView, passing TRDS 2, 102 and
                    // 5 in that order; 7 opens tasks_h. Any other nonzero value saves the location
                    // and opens nothing, and this screen is not finished in any case.
                    if(InvoiceType != 0) {
                        if (InvoiceType == 1) {
                            Intent intent = new Intent(ChangeBranch.this, AztrhInvioce.class);
                            intent.putExtra("TRDS", 2);
                            startActivity(intent);
                        }
                        if (InvoiceType == 2) {
                            Intent intent = new Intent(ChangeBranch.this, AztrhInvioce.class);
                            intent.putExtra("TRDS", 102);
                            startActivity(intent);
                        }
                        if (InvoiceType == 3) {
                            Intent intent = new Intent(ChangeBranch.this, AztrhInvioce.class);
                            intent.putExtra("TRDS", 5);
                            startActivity(intent);
                        }
                        if(InvoiceType == 4) {
                            Intent intent = new Intent(ChangeBranch.this, AztrhView.class);
                            intent.putExtra("TRDS", 2);
                            startActivity(intent);
                        }
                        if(InvoiceType == 5) {
                            Intent intent = new Intent(ChangeBranch.this, AztrhView.class);
                            intent.putExtra("TRDS", 102);
                            startActivity(intent);
                        }
                        if(InvoiceType == 6) {
                            Intent intent = new Intent(ChangeBranch.this, AztrhView.class);
                            intent.putExtra("TRDS", 5);
                            startActivity(intent);
                        }
                        if(InvoiceType == 7) {
                            Intent intent = new Intent(ChangeBranch.this, tasks_h.class);
                            intent.putExtra("FromVisit", true);
                            startActivity(intent);
                        }

                    }else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(ChangeBranch.this, SweetAlertDialog.SUCCESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#27AE60"));
                        pDialog.setTitleText("تم اختيار الفرع بنجاح");
                        pDialog.setCancelable(true);
                        pDialog.setConfirmText(ChangeBranch.this.getString(R.string.ok));
                        pDialog.show();
                        pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(getResources().getColor(R.color.Overcolor));
                    }

                }

            }
        });



        Spinner_Create();
        FillLOCS();
        // Preloading the stored location lets ok succeed without a new pick; the stored name is
        // shown only when an id exists.
        Branch = mainFunction.GetLoc(ChangeBranch.this);
        String BranchName = mainFunction.GetLocName(ChangeBranch.this);
        if(!Branch.equals("") ) {
            BranchText.setText(BranchName);
        }
    }




    public void Spinner_Create()
    {

        SpinnerBranch = findViewById(R.id.SpinnerBranch);
        BranchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text opens the spinner, so the text acts as the visible control.
                SpinnerBranch.performClick();
            }
        });
        // On each selection the list is refetched if it is still empty. The loop keeps the last
        // selected item, so its id becomes Branch and the text becomes "id-name"; for example, id
        // 3 with name "North" gives "3-North".
        SpinnerBranch.setItems(arrayListGetBranch, -1, new SpinnerListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {
                if(arrayListGetBranch.size() == 0){
                    FillLOCS();
                }
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        Log.i("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                        Log.d("ContentValues", "onItemsSelected:getName  " +  items.get(i).getName());
                        BranchText.setText(items.get(i).getId() + "-" + items.get(i).getName());
                        Branch = String.valueOf(items.get(i).getId());
                    }
                }
            }
        });

    }

    private void FillLOCS() {

        // A fresh Volley queue is created on each call rather than using the shared MySingleton
        // queue.
        RequestQueue queue = Volley.newRequestQueue(ChangeBranch.this);
        String url = ApiUrl.GetAZLOCSByUser(mainFunction.GetCurrntApiUrl(ChangeBranch.this));
        url += "company="+ mainFunction.GetCurrntCompany(ChangeBranch.this) + "&UserId=" + mainFunction.GetCurrntUser(ChangeBranch.this);

        // Encodes only spaces in the query; for example, a company value "Main Co" becomes
        // "Main%20Co".
        url = url.replaceAll(" ","%20");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // Clearing first means each response replaces the list instead of adding
                        // to it.
                        arrayListGetBranch.clear();
                        if (arrayListGetBranch.size() == 0) {
                            //Json check to know what is the response
                            Log.d("Response",response.toString());
                            readJSON_GetBranch(response);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
        queue.add(jsonArrayRequest);
        queue.add(jsonArrayRequest);
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }


    private void readJSON_GetBranch(JSONArray DataArray) {

        try {
            // An exception on any element stops the loop, keeps the items added so far and skips
            // the notify call below.
            for (int i = 0; i < DataArray.length(); i++) {
                JSONObject jo = DataArray.getJSONObject(i);
                KeyPairBoolData branchItem = new KeyPairBoolData();
                // "loc" becomes the id and "loc_nm_ar" the display name; every item starts
                // unselected.
                branchItem.setId(jo.getString("loc"));
                branchItem.setName(jo.getString("loc_nm_ar"));
                branchItem.setSelected(false);
                arrayListGetBranch.add(branchItem);
            }
            // The list was filled in place, so notifying the spinner's static adapter is what
            // makes the new items appear.
            SingleSpinnerSearch.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
