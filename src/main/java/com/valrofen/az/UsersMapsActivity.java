/*
 * Draws the last known place of each user of the current company on the map that MapsActivity
 * provides. showPlaces sets the zoom and starts a single GET. Its callback turns each JSON entry
 * into a UsersLocations, keeps it in data and places a marker titled with the name, with the date
 * as its snippet. The map is then centred on the first user and redrawn.
 */
package com.valrofen.az;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.valrofen.az.Items.UsersLocations;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;

import java.util.ArrayList;

/** Every user's last place as one marker (the user's name, the date as snippet). */
public class UsersMapsActivity extends MapsActivity {
    private MainFunction mainFunction = new MainFunction();
    ArrayList<UsersLocations> data = new ArrayList<UsersLocations>();

    @Override
    protected void showPlaces() {
        // The zoom is set before the request, so the map already has its scale while it waits for
        // the response.
        map.getController().setZoom(12.0);
        GetLastAllUsersLocation();
    }

    void GetLastAllUsersLocation() {
        // The company is appended straight after the base URL. Only spaces are escaped, in the
        // next line.
        String url = ApiUrl.GetLastAllUsersLocation(mainFunction.GetCurrntApiUrl(this)) + "Company=" + mainFunction.GetCurrntCompany(this);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url.replaceAll(" ", "%20"),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject o = response.getJSONObject(i);
                                // An entry that lacks any of these keys throws, and only that
                                // entry is skipped; the loop goes on with the next one.
                                UsersLocations user = new UsersLocations(o.getString("username"), o.getString("userid"), o.getString("photo"),
                                        o.getDouble("lat"), o.getDouble("lon"), o.getString("trdt"));
                                data.add(user);
                                // The marker comes from MapsActivity's mark, and here it only gets
                                // its title and snippet.
                                Marker marker = mark(new GeoPoint(user.get_latitude(), user.get_longitude()));
                                marker.setTitle(user.getUsername());
                                marker.setSnippet(user.get_Trdt());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The map is centred only when at least one user is held; otherwise it
                        // keeps its current centre.
                        if (data.size() > 0) {
                            map.getController().setCenter(new GeoPoint(data.get(0).get_latitude(), data.get(0).get_longitude()));
                        }
                        map.invalidate();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
        // The request waits up to 500000 ms and, with 0 retries, is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
    }
}
