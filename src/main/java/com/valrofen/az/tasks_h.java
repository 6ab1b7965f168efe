/*
 * Shows a form for a new task, or for a new visit when the FromVisit extra is true, and saves it
 * with a single GET to NewTask. Both dates start as today in yyyy-MM-dd form, and a tap on either
 * one opens a date picker. The client spinner is set up with the empty arrayListClient first, and
 * FillClient then fills that same list from GetAcc. Picking a client stores its account number in
 * AccNo. Save requires a description and then sends every field. On success a message is shown,
 * and closing it finishes the activity.
 */
package com.valrofen.az;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a new task, or with FromVisit a new visit of the current branch, through NewTask:
 * description, client, from and to dates and a remark, as a row of TaskView shows them.
 */
public class tasks_h extends Activity {
    /**
     * The value stays false when the activity was started without extras. It is sent as the
     * fromVisit parameter and changes the title.
     */
    boolean FromVisit = false;
    MainFunction mainFunction;
    EditText Description, Remark;
    TextView TITLE, FromDate, ToDate;
    Button save;
    SingleSpinnerSearchPage clientSpinner;
    ArrayList<KeyPairBoolData> arrayListClient = new ArrayList<>();
    /**
     * AccNo stays empty until a client is picked, and an empty accNo is sent if the user never
     * picks one.
     */
    String AccNo = "";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainFunction = new MainFunction();
        mainFunction.FixedLanguage(this);
        setContentView(R.layout.tasks_h);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            FromVisit = bundle.getBoolean("FromVisit");
        }

        TITLE = (TextView) findViewById(R.id.TITLE);
        Description = (EditText) findViewById(R.id.Description);
        Remark = (EditText) findViewById(R.id.Remark);
        FromDate = (TextView) findViewById(R.id.FromDate);
        ToDate = (TextView) findViewById(R.id.ToDate);
        save = (Button) findViewById(R.id.save);
        if (FromVisit) {
            // In visit mode, the branch name is added to the title.
            TITLE.setText(getString(R.string.tasks_new_visit) + " " + mainFunction.GetLocName(this));
        }

        // Locale.ENGLISH keeps the digits ASCII, matching the format the date picker writes and
        // the format sent in the URL.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        FromDate.setText(today);
        ToDate.setText(today);
        FromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickDate(FromDate);
            }
        });
        ToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickDate(ToDate);
            }
        });

        clientSpinner = (SingleSpinnerSearchPage) findViewById(R.id.clientSpinner);
        // This call must come before FillClient: it publishes the adapter through
        // SingleSpinnerSearch.adapter, which the response later notifies. It also hands over the
        // same list object that FillClient refills. Position -1 leaves nothing picked and the
        // spinner face blank.
        clientSpinner.setItems(arrayListClient, -1, new SpinnerListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {
                // The loop keeps the id of the last selected entry. The spinner clears all the
                // others on each pick, so this is the picked client.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        AccNo = items.get(i).getId();
                    }
                }
            }
        });
        FillClient();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a description of only spaces counts as empty and the
                // task is not saved.
                if (Description.getText().toString().trim().equals("")) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(tasks_h.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                    pDialog.setTitleText(getString(R.string.tasks_need_description));
                    pDialog.setCancelable(true);
                    pDialog.setConfirmText(getString(R.string.ok));
                    pDialog.show();
                    pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(getResources().getColor(R.color.Overcolor));
                    return;
                }
                SaveTask();
            }
        });
    }

    private void PickDate(final TextView date) {
        // The picker always opens on today, not on the date the field already shows.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months start at zero, so month 0 is written as 01. Padding keeps the
                // same yyyy-MM-dd shape as the start value.
                date.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void FillClient() {
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = ApiUrl.GetAcc(mainFunction.GetCurrntApiUrl(this)) + "company=" + mainFunction.GetCurrntCompany(this);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url.replaceAll(" ", "%20"), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The list is cleared and refilled in place. Because the spinner holds this very
                // list, replacing the object instead would leave the dialog on the old one.
                arrayListClient.clear();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject json = response.getJSONObject(i);
                        KeyPairBoolData h = new KeyPairBoolData();
                        h.setId(json.getString("acc_no"));
                        h.setName(json.getString("acc_nm_ar"));
                        // Every client starts unselected, so no choice carries over from earlier.
                        h.setSelected(false);
                        arrayListClient.add(h);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The notify makes the spinner's adapter filter the refilled list again. It is
                // only non-null because setItems ran earlier in onCreate.
                SingleSpinnerSearch.adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    private void SaveTask() {
        progressDialog = ProgressDialog.show(this, getString(R.string.tasks_new_task), getString(R.string.tasks_saving), true);
        // Only the description and the remark are URL-encoded. The dates, the account number and
        // the other values are joined in as they are, and fromVisit is added as the text true or
        // false.
        String url = ApiUrl.NewTask(mainFunction.GetCurrntApiUrl(this))
                + "plnDscrAr=" + Uri.encode(Description.getText().toString())
                + "&accNo=" + AccNo
                + "&fromDate=" + FromDate.getText().toString()
                + "&toDate=" + ToDate.getText().toString()
                + "&rmrk=" + Uri.encode(Remark.getText().toString())
                + "&loc=" + mainFunction.GetLoc(this)
                + "&fromVisit=" + FromVisit
                + "&userId=" + mainFunction.GetCurrntUser(this)
                + "&company=" + mainFunction.GetCurrntCompany(this);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());
                progressDialog.dismiss();
                SweetAlertDialog pDialog;
                // Success means the first element is an object whose result is true. An empty
                // array, a non-object first element or a missing result key all lead to the error
                // dialog.
                if (response.optJSONObject(0) != null && response.optJSONObject(0).optBoolean("result")) {
                    pDialog = new SweetAlertDialog(tasks_h.this, SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#27AE60"));
                    pDialog.setTitleText(getString(R.string.tasks_saved));
                    // Back to the caller once the message is closed.
                    pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else {
                    pDialog = new SweetAlertDialog(tasks_h.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                    pDialog.setTitleText(getString(R.string.tasks_save_error));
                }
                // These settings apply to both the success and the error dialog.
                pDialog.setCancelable(true);
                pDialog.setConfirmText(getString(R.string.ok));
                pDialog.show();
                pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(getResources().getColor(R.color.Overcolor));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                // On a request failure, the progress dialog is only closed and no message is
                // shown.
                progressDialog.dismiss();
            }
        });
        // The timeout is 500000 ms and there are 0 retries, so the task is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
    }
}
