/*
 * Checks the company and user fields, then makes two calls. The first is a GET to the main address
 * with the company; the apiurl of the first object in its answer names that company's server. The
 * second is a GET through MainFunction.send to that server's forget-password address, whose answer
 * is shown either way. An empty first answer shows a warning and stops, and errors of the first
 * call are only logged.
 */
package com.valrofen.az;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Asks the company's server to send the user's password to the e-mail it has on file. */
public class ForgetPass extends Activity {
    MainFunction mainFunction = new MainFunction();
    EditText CompnayName, UsrID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pass);
        CompnayName = (EditText) findViewById(R.id.CompnayName);
        UsrID = (EditText) findViewById(R.id.UsrID);
        Button send = (Button) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String company = CompnayName.getText().toString().trim();
                final String userId = UsrID.getText().toString().trim();
                // Each empty field gets its own error and ends the click; the company is checked
                // first.
                if (company.isEmpty()) {
                    CompnayName.setError(getString(R.string.reqCompany));
                    return;
                }
                if (userId.isEmpty()) {
                    UsrID.setError(getString(R.string.reqUserId));
                    return;
                }
                JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, ApiUrl.GetApiMainUrl() + "Company=" + company,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // An empty array means the company was not found. The warning
                                // title is fixed Arabic text, not a string resource.
                                if (response.length() == 0) {
                                    SweetAlertDialog pDialog = new SweetAlertDialog(ForgetPass.this, SweetAlertDialog.WARNING_TYPE);
                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#ffbb5f"));
                                    pDialog.setTitleText("الشركة غيرة موجودة");
                                    pDialog.setConfirmText(getString(R.string.ok));
                                    pDialog.show();
                                    return;
                                }
                                // optString gives an empty string when apiurl is missing, and the
                                // second call is still built from it.
                                String apiUrl = response.optJSONObject(0).optString("apiurl");
                                mainFunction.send(ForgetPass.this, ApiUrl.ForgetPassword(apiUrl) + "userId=" + userId + "&company=" + company, true, true);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
                // A 500000 ms timeout with 0 retries: the request waits about eight minutes and is
                // never sent again.
                request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // A new Volley queue is made on each click rather than taking MySingleton's shared
                // queue.
                Volley.newRequestQueue(ForgetPass.this).add(request);
            }
        });
    }
}
