/*
 * Lets the user write a remark for a task named by the PlnId and Sno extras and saves it with a
 * GET request to the InsertTaskD endpoint. Save is refused while the remark is empty. When the
 * server returns "result" true, the returned sno replaces Sno, so a later save from the same
 * screen sends it. Swipe-to-refresh and the newh view both restart the activity with its own
 * intent; newh first drops every extra except PlnId. A TaskModel extra, when present, prefills the
 * remark from its first entry.
 */
package com.valrofen.az;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrofen.az.Items.Tasks;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tasks_d extends Activity {
    EditText   Remark;
    Typeface tf;
    ProgressDialog progressDialog;
    public static String DateID="";
    Button save;
    TextView newh;
    String PlnId;
    /**
     * Taken from the extras first, then replaced by the sno the server returns after each
     * successful save.
     */
    String Sno;
    String Pln_no;
    ArrayList<Tasks> task;

    Bundle bundle;
    MainFunction mainFunction;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasks_d);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mainFunction=new MainFunction();
        tf = Typeface.createFromAsset(getAssets(),  "fonts/cairounbold.ttf");
        save               =(Button)findViewById(R.id.save);
        newh               =(TextView)findViewById(R.id.newh);
        Remark             =(EditText)findViewById(R.id.Remark);

        // Without extras, PlnId and Sno stay null and reach the URL as the text "null".
        Bundle extras=getIntent().getExtras();
        bundle=extras;
        if (extras!=null) {
            PlnId = bundle.getString("PlnId");
            Sno = bundle.getString("Sno");


        }
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i("Fav ", "onRefresh called from SwipeRefreshLayout");
                // Refresh by restarting the activity with the same intent.
                finish();
                startActivity(getIntent());
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        newh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only the task's PlnId goes on, so the restarted screen opens a fresh entry of the same task.
                    bundle.clear();
                    bundle.putString("PlnId", PlnId);
                    getIntent().replaceExtras(bundle);
                    finish();
                    startActivity(getIntent());
                } catch (Exception ex) {

                }

            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only a fully empty remark is rejected; spaces alone pass.
                if (Remark.getText().toString().equals("")) {

                    final SweetAlertDialog pDialog = new SweetAlertDialog(tasks_d.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                    pDialog.setTitleText("يجب إدخال ملخص المهمة");
                    pDialog.setCancelable(true);

                    pDialog.setConfirmText(getString(R.string.ok));
                    pDialog.show();

                    pDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
                    return;
                }

                SaveTask();

            }
        });


        //Recive Data
        Bundle extras1 = getIntent().getExtras();
        // getExtras hands back a fresh copy, so the bundle later cleared by newh is detached from
        // the intent until replaceExtras installs it.
        bundle = extras1;

        if (extras1 != null) {

            task = bundle.getParcelableArrayList("TaskModel");

            if (task != null) {
                // An empty TaskModel list makes get(0) throw; only the first entry is ever read.
                Pln_no = task.get(0).getPlnId();
                Remark.setText(task.get(0).getRemark());



            }


        }

    }

    private void SaveTask(){
        //set Font to progress dialog
        SpannableStringBuilder progressText = new SpannableStringBuilder("جارى حفظ ملخص المهمة");
        progressText.setSpan(tf, 0, progressText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Shown as cancelable, so the user can dismiss it even when no callback does.
        progressDialog =  ProgressDialog.show(this, "المهمة",progressText , true,true);
        // A new queue is created on every save instead of a shared one.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = ApiUrl.InsertTaskD(mainFunction.GetCurrntApiUrl(this));

        // Only the remark is URL-encoded, so a remark like "a b&c" is sent as "a%20b%26c"; the
        // other values are appended raw.
        String newurl=url+"plnId="+PlnId+"&Sno="+Sno+"&remark="+Uri.encode(Remark.getText().toString())+"&userId="+mainFunction.GetCurrntUser(this)+"&company="+mainFunction.GetCurrntCompany(this);


        // Request a JSON array response from the provided URL.

        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, newurl, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());
                for (int i = 0; i < response.length(); i++) {

                    try {
                        JSONObject object=response.getJSONObject(i);

                        // getBoolean accepts either a JSON boolean or the string "true".
                        if (object.getBoolean("result")==true) {

                            // Keeping the returned sno makes the next save send it.
                            Sno=object.getString("sno");

                            progressDialog.dismiss();

                            final SweetAlertDialog pDialog = new SweetAlertDialog(tasks_d.this, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#27AE60"));
                            pDialog.setTitleText("تم الحفظ بنجاح");
                            pDialog.setCancelable(true);

                            pDialog.setConfirmText(getString(R.string.ok));
                            pDialog.show();

                            pDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));


                        }else {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(tasks_d.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                            pDialog.setTitleText("حدث خطأ أثناء الحفظ");
                            pDialog.setCancelable(true);

                            pDialog.setConfirmText(getString(R.string.ok));
                            pDialog.show();

                            pDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        // A parse failure leaves the progress dialog up until the user cancels it.
                        e.printStackTrace();
                    }

                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                progressDialog.dismiss();
            }
        }
        );
        // One attempt with a 500000 ms timeout, so a save is never resent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);

    }

    @Override
    public void onBackPressed() {

        // super is not called, so this activity is not finished; MainActivity opens on top of it.
        Intent myIntent = new Intent(this, MainActivity.class);
        this.startActivity(myIntent);

    }
}
