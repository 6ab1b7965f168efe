/*
 * Enters one detail line of a receipt whose number and type, Trno and Trty, arrive as intent
 * extras. On creation it fills three spinners (account, rep, currency) from the server. Each
 * selection listener copies the code before the first hyphen into a static field. Save checks the
 * form and sends those codes with the typed amounts to the insert endpoint through SaveDetail.
 * After a successful save only the new, print and delete buttons show, and new clears the fields
 * so another line can be entered under the same header.
 */
package com.valrofen.az;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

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

public class Receipt_D extends Activity {
    /**
     * Both values stay empty when the activity is started without extras, and they are sent
     * unchanged with every save.
     */
    String Trno="";
    String Trty="";
    /**
     * Each list is replaced on every successful fetch, and its index 0 always holds the prompt
     * text, not a server row.
     */
    ArrayList<String> ITMES_Acc =new ArrayList<String>();
    ArrayList<String> ITMES_Rep =new ArrayList<String>();
    ArrayList<String> ITMES_Cur =new ArrayList<String>();
    /**
     * Set by the spinner selection listeners and read by the save click; being static, the codes
     * keep their last values across instances of this activity.
     */
    public static String SPN_ITMES_Acc="",SPN_ITMES_Rep="",SPN_ITMES_Cur="",Items="";

    TextView save,newh,close,delete,print;
    detail_receipt_fragment detail_receipt_fragment;
    Spinner Acc,Cur,Rep;
    ProgressDialog progressDialog;
    LinearLayout _layoutAcc,_layoutRep,_layoutCur;
    MainFunction mainFunction;
    Receipt receipt;
    Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_d);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mainFunction = new MainFunction();
        tf = Typeface.createFromAsset(getAssets(), "fonts/cairounbold.ttf");

        save =(TextView)findViewById(R.id.save);
        newh =(TextView)findViewById(R.id.newh);
        close =(TextView)findViewById(R.id.close);
        delete =(TextView)findViewById(R.id.delete);
        print =(TextView)findViewById(R.id.print);
        receipt = new Receipt();
        mainFunction = new MainFunction();
        receipt = new Receipt();
        detail_receipt_fragment = new detail_receipt_fragment();

        _layoutCur = (LinearLayout)findViewById(R.id.layoutCur);
        _layoutRep = (LinearLayout)findViewById(R.id.layoutRep);
        _layoutAcc= (LinearLayout)findViewById(R.id.layoutAcc);

        mainFunction.FixLayout(this,_layoutAcc);
        mainFunction.FixLayout(this,_layoutRep);
        mainFunction.FixLayout(this,_layoutCur);
        // Declared final so the anonymous click listeners below can read these fields.
        final EditText Debit = (EditText) findViewById(R.id.Debit);

        final EditText notice = (EditText) findViewById(R.id.notice);
        final EditText currencyamount = (EditText) findViewById(R.id.currencyamount);
        final EditText transamount = (EditText) findViewById(R.id.transamount);

        Acc = (Spinner)findViewById(R.id.Acc);
        Rep = (Spinner)findViewById(R.id.Rep);
        Cur = (Spinner)findViewById(R.id.Cur);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Receipt_D.this.finish();
            }
        });

        Bundle bundle=getIntent().getExtras();
        if (bundle != null) {
            Trno =  bundle.getString("Trno");
            Trty =  bundle.getString("Trty");
        }
        // Resets the form for another line under the same Trno/Trty: only the text fields are
        // cleared, while spinner selections and the static codes are kept.
        newh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any exception thrown while resetting is caught and ignored.
                try
                {
                    //new receipt
                    save.setVisibility(View.VISIBLE);
                    newh.setVisibility(View.GONE);
                    print.setVisibility(View.GONE);
                    delete.setVisibility(View.GONE);
                    Debit.getText().clear();
                    notice.getText().clear();
                    currencyamount.getText().clear();
                    transamount.getText().clear();

                }
                catch (Exception ex){

                }
            }
        });
        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Position 0 is the prompt that FillAcc inserts, so it counts as no account
                // chosen; the checks run in the order account, currency, amount, and the first
                // failure shows its warning and returns.
                if(Acc.getSelectedItemPosition() == 0){

                    SweetAlertDialog sweetAlertDialog =  new SweetAlertDialog(Receipt_D.this,SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                    sweetAlertDialog.setTitleText("يجب إدخال  الحساب");
                    sweetAlertDialog.setCancelable(true);
                    sweetAlertDialog.setConfirmText(getString(R.string.ok));
                    sweetAlertDialog.show();

                    return;
                }
                // The rep spinner has no such check, so a line can be saved with no rep chosen.
                if(Cur.getSelectedItemPosition() == 0){

                    SweetAlertDialog sweetAlertDialog =  new SweetAlertDialog(Receipt_D.this,SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                    sweetAlertDialog.setTitleText("يجب إدخال  العملة");
                    sweetAlertDialog.setCancelable(true);
                    sweetAlertDialog.setConfirmText(getString(R.string.ok));
                    sweetAlertDialog.show();

                    return;
                }

                // Only an empty amount is rejected; any other text, numeric or not, is passed on
                // to the server.
                if(Debit.getText().toString().equals("")){

                    SweetAlertDialog sweetAlertDialog =  new SweetAlertDialog(Receipt_D.this,SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                    sweetAlertDialog.setTitleText("يجب إدخال  المبلغ");
                    sweetAlertDialog.setCancelable(true);
                    sweetAlertDialog.setConfirmText(getString(R.string.ok));
                    sweetAlertDialog.show();

                    return;
                }

                // Argument mapping: notice becomes trDsAr, Debit val, currencyamount curVl and
                // transamount rate, while the three codes come from the static spinner fields.
                SaveDetail(Trno,Trty,notice.getText().toString(),Debit.getText().toString(),SPN_ITMES_Acc,SPN_ITMES_Rep,SPN_ITMES_Cur,currencyamount.getText().toString(),transamount.getText().toString());


            }
        });
        // Starting state: only save is visible until a save succeeds.
        save.setVisibility(View.VISIBLE);
        newh.setVisibility(View.GONE);
        print.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);

        // These calls and the callbacks form a chain: FillAcc's listeners call FillRep on success
        // or error, and FillRep's call FillCur, so the rep and currency lists are requested more
        // than once on creation.
        FillAcc();
        FillRep();
        FillCur();
    }
    /**
     * Sends one detail line as query parameters on a GET, and reads the outcome from the result
     * field of the returned array.
     */
    private void SaveDetail(String trNo,String trTy,String trDsAr,String val,String accNo,String repCd,String curCd,String curVl,String rate) {
        SpannableStringBuilder SB = new SpannableStringBuilder("جارى الحفظ");
        SB.setSpan(tf,0,SB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Not cancelable, so save cannot be tapped again and send the line twice while the
        // request is still pending.
        progressDialog = ProgressDialog.show(Receipt_D.this, null,  SB, true, false);
        // A new request queue is created for each save; trNo, trTy, accNo, curCd and the company
        // are inserted into the URL without encoding.
        RequestQueue queue = Volley.newRequestQueue(this);
        // user-typed values, and the rep, which is the prompt's text when none was chosen,
        // are encoded so they cannot add or alter query parameters
        String  url =  ApiUrl.InsertAZACCTD(mainFunction.GetCurrntApiUrl(Receipt_D.this)) +"trNo=" + trNo +"&trTy=" + trTy +"&trDsAr=" + Uri.encode(trDsAr) +"&val=" + Uri.encode(val) +"&accNo=" + accNo +"&repCd=" + Uri.encode(repCd) +"&curCd=" + curCd +"&curVl=" + Uri.encode(curVl) +"&rate=" + Uri.encode(rate) +"&company=" +mainFunction.GetCurrntCompany(Receipt_D.this);

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
                Log.d("Response", response.toString());

                // Each element is checked on its own: result equal to 1 means success, and any
                // other value shows the save-error dialog.
                for(int i = 0; i < response.length(); i++) {

                    try {

                        JSONObject obj = response.getJSONObject(i);

                        if (obj.getInt("result")==1) {
                            progressDialog.dismiss();
                            SweetAlertDialog sweetAlertDialog =  new SweetAlertDialog(Receipt_D.this,SweetAlertDialog.SUCCESS_TYPE);
                            sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#27AE60"));
                            sweetAlertDialog.setTitleText(getString(R.string.SavingSuccess));
                            sweetAlertDialog.setCancelable(true);
                            sweetAlertDialog.setConfirmText(getString(R.string.ok));
                            sweetAlertDialog.show();
                            // Hiding save after success prevents sending the same line again until
                            // new is tapped.
                            save.setVisibility(View.GONE);
                            newh.setVisibility(View.VISIBLE);
                            print.setVisibility(View.VISIBLE);
                            delete.setVisibility(View.VISIBLE);
                        }else {
                            SweetAlertDialog sweetAlertDialog =  new SweetAlertDialog(Receipt_D.this,SweetAlertDialog.WARNING_TYPE);
                            sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                            sweetAlertDialog.setTitleText( "حدث خطأ أثناء الحفظ");
                            sweetAlertDialog.setCancelable(true);
                            sweetAlertDialog.setConfirmText(getString(R.string.ok));
                            sweetAlertDialog.show();

                            progressDialog.dismiss();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                // A transport failure only dismisses the dialog and logs; save stays visible so
                // the user can retry.
                progressDialog.dismiss();

            }
        });
        queue.add(jsArrayRequest);
    }

    //API_Account
    public void FillAcc(){
        // Each fetch has its own request queue, and the account list is requested with only the
        // company as a parameter.
        RequestQueue queue = Volley.newRequestQueue(this);
        String  url = ApiUrl.GetAcc(mainFunction.GetCurrntApiUrl(this)) + "company=" + mainFunction.GetCurrntCompany(this);

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());

                ITMES_Acc = new ArrayList<String>();
                for(int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // Entries read "code-name", e.g. acc_no 1201 with its Arabic name gives
                        // "1201-<name>", the format the selection listener splits.
                        String  data = obj.getString("acc_no") +"-" + obj.getString("acc_nm_ar");
                        ITMES_Acc.add(data);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Inserted after the loop, the prompt shifts the server rows to positions 1..n,
                // which is why position 0 means nothing chosen.
                ITMES_Acc.add(0,"إختر الحساب ..");
                Acc.setAdapter(new ArrayAdapter<String>(Receipt_D.this,android.R.layout.simple_list_item_1,ITMES_Acc) {


                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        TextView tv = (TextView) super.getView(position, convertView, parent);
                        tv.setTypeface(tf);
                        tv.setTextSize(12);
                        return tv;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent)
                    {
                        // Drop-down rows are built by super.getView, so they use the same
                        // simple_list_item_1 row with the custom font and 12sp size.
                        TextView tv = (TextView) super.getView(position, convertView, parent);
                        tv.setTypeface(tf);
                        tv.setTextSize(12);
                        return tv;
                    }

                });

                Acc.setSelection(0);
                // Loads the rep list next; the error path does the same so a failed account fetch
                // does not stop the other lists.
                FillRep();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FillRep();
                Log.d("Error.Response", error.toString());

            }
        });
        queue.add(jsArrayRequest);
        // Registered as soon as the request is queued, before any response; each FillAcc call
        // replaces the earlier listener.
        Acc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SPN_ITMES_Acc = Acc.getSelectedItem().toString();
                // Keeps the text before the first hyphen, e.g. "1201-<name>" gives "1201"; a code
                // that itself held a hyphen would be cut short.
                SPN_ITMES_Acc=SPN_ITMES_Acc.split("-")[0];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }



    //API_Rep
    public void FillRep(){
        RequestQueue queue = Volley.newRequestQueue(this);
        String  url = ApiUrl.GetRep(mainFunction.GetCurrntApiUrl(this)) + "company=" + mainFunction.GetCurrntCompany(this);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());

                ITMES_Rep = new ArrayList<String>();
                for(int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // Same "code-name" format as the account list, using rep_cd and rep_nm_ar.
                        String  data = obj.getString("rep_cd") +"-" + obj.getString("rep_nm_ar");
                        ITMES_Rep.add(data);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Prompt at position 0, as in FillAcc.
                ITMES_Rep.add(0,"إختر المندوب..");
                Rep.setAdapter(new ArrayAdapter<String>(Receipt_D.this,android.R.layout.simple_list_item_1,ITMES_Rep) {


                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        TextView tv = (TextView) super.getView(position, convertView, parent);
                        tv.setTypeface(tf);
                        tv.setTextSize(12);
                        return tv;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent)
                    {
                        TextView tv = (TextView) super.getView(position, convertView, parent);
                        tv.setTypeface(tf);
                        tv.setTextSize(12);
                        return tv;
                    }

                });

                Rep.setSelection(0);
                // Continues the chain to the currency list on success, and the error listener
                // below does the same.
                FillCur();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                FillCur();


            }
        });
        queue.add(jsArrayRequest);

        Rep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SPN_ITMES_Rep = Rep.getSelectedItem().toString();
                // On the prompt row there is no hyphen to split on, so the full prompt text is
                // stored.
                SPN_ITMES_Rep=SPN_ITMES_Rep.split("-")[0];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    //API_Cur
    public void FillCur(){
        RequestQueue queue = Volley.newRequestQueue(this);
        String  url = ApiUrl.GetCur(mainFunction.GetCurrntApiUrl(this)) + "company=" + mainFunction.GetCurrntCompany(this);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());

                ITMES_Cur = new ArrayList<String>();
                for(int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // Same "code-name" format, using cur_cd and cur_nm_ar.
                        String data = obj.getString("cur_cd") + "-" + obj.getString("cur_nm_ar");
                        ITMES_Cur.add(data);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ITMES_Cur.add(0,"إختر العملة..");
                Cur.setAdapter(new ArrayAdapter<String>(Receipt_D.this,android.R.layout.simple_list_item_1,ITMES_Cur) {


                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        TextView tv = (TextView) super.getView(position, convertView, parent);
                        tv.setTypeface(tf);
                        tv.setTextSize(12);
                        return tv;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent)
                    {
                        TextView tv = (TextView) super.getView(position, convertView, parent);
                        tv.setTypeface(tf);
                        tv.setTextSize(12);
                        return tv;
                    }

                });

                // Resets to the prompt, so after each load the save check treats the currency as
                // unchosen until the user picks one.
                Cur.setSelection(0);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The last link of the chain: a failure here is only logged, and the currency
                // spinner keeps whatever adapter it had before.
                Log.d("Error.Response", error.toString());

            }
        });
        queue.add(jsArrayRequest);
        Cur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SPN_ITMES_Cur = Cur.getSelectedItem().toString();
                // Keeps the currency code before the first hyphen; it is sent as curCd without
                // encoding.
                SPN_ITMES_Cur = SPN_ITMES_Cur.split("-")[0];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
