/*
 * Lists the current company's users in a RecyclerView. onCreate binds AdpterUsers to the data list
 * first and then starts GetAllUsers. The GET response is parsed entry by entry into Users and
 * appended to that same list. A single notify then shows all the new rows.
 */
package com.valrofen.az;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrofen.az.Adpater.AdpterUsers;
import com.valrofen.az.Items.Users;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The company's users with their online state; a row's location button opens the user's last place
 * (AdpterUsers).
 */
public class UsersResult extends Activity {
    private MainFunction mainFunction;
    ArrayList<Users> data = new ArrayList<Users>();
    AdpterUsers adapter;
    RecyclerView UsersRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_result);
        mainFunction = new MainFunction();
        UsersRecyclerView = findViewById(R.id.UsersRecyclerView);
        UsersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the data list itself, so entries appended later only need a notify to
        // appear.
        adapter = new AdpterUsers(this, R.layout.users_template, data);
        UsersRecyclerView.setAdapter(adapter);
        GetAllUsers();
    }

    void GetAllUsers() {
        // Only spaces in the URL are escaped, as %20.
        String url = ApiUrl.GetAllUsers(mainFunction.GetCurrntApiUrl(this)) + "Company=" + mainFunction.GetCurrntCompany(this);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url.replaceAll(" ", "%20"),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject o = response.getJSONObject(i);
                                // online is read as an int, while every other field is read as a
                                // string. An entry missing any key is logged and skipped.
                                data.add(new Users(o.getString("username"), o.getString("userid"), o.getString("photo"),
                                        o.getInt("online"), o.getString("lastseen"), o.getString("version")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter is notified once after the loop, even when every entry
                        // failed to parse.
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
        // The timeout is 500000 ms and there are 0 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
    }
}
