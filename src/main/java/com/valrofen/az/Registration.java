/*
 * Checks company and user id, then builds one query from the fields and the device's Android ID.
 * It sends that query first to the registration address. If the first object of the answer has
 * result true, the same query goes to the add-user address through MainFunction.send, which shows
 * that answer either way. Otherwise that object's message is shown as an error dialog, and network
 * errors are only logged.
 */
package com.valrofen.az;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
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
import org.json.JSONObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Asks the maker's server to register this device for a user, then to add the user. */
public class Registration extends Activity {
    MainFunction mainFunction = new MainFunction();
    EditText CompnayName, UsrID, UserName, Mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        CompnayName = (EditText) findViewById(R.id.CompnayName);
        UsrID = (EditText) findViewById(R.id.UsrID);
        UserName = (EditText) findViewById(R.id.UserName);
        Mobile = (EditText) findViewById(R.id.Mobile);
        Button register = (Button) findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String company = CompnayName.getText().toString().trim();
                String userId = UsrID.getText().toString().trim();
                // Only company and user id are required; name and mobile may be empty.
                if (company.isEmpty()) {
                    CompnayName.setError(getString(R.string.reqCompany));
                    return;
                }
                if (userId.isEmpty()) {
                    UsrID.setError(getString(R.string.reqUserId));
                    return;
                }
                // Built once and final so the response listener can reuse exactly the same query
                // for the second request. The values are not URI-encoded.
                final String query = "userId=" + userId
                        + "&deviceId=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
                        + "&Company=" + company
                        + "&userName=" + UserName.getText().toString().trim()
                        + "&mobile=" + Mobile.getText().toString().trim();
                // Spaces become %20 here; the second request gets the same treatment inside send.
                JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, (ApiUrl.RegistrationNewUser() + query).replaceAll(" ", "%20"),
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // Only the first element is read. optBoolean gives false when
                                // result is absent, so a missing flag counts as a refusal here,
                                // while send treats it as success. An empty array gives null, and
                                // then nothing is shown.
                                JSONObject answer = response.optJSONObject(0);
                                if (answer != null && answer.optBoolean("result")) {
                                    mainFunction.send(Registration.this, ApiUrl.InsertNewUser() + query, true, true);
                                } else if (answer != null) {
                                    SweetAlertDialog pDialog = new SweetAlertDialog(Registration.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                                    pDialog.setTitleText(answer.optString("message"));
                                    pDialog.setConfirmText(getString(R.string.ok));
                                    pDialog.show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
                // Waits up to 500 s with no retry; a timeout or error reaches only the log.
                request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // A new Volley queue is made on each click rather than taking MySingleton's shared
                // queue.
                Volley.newRequestQueue(Registration.this).add(request);
            }
        });
    }
}
