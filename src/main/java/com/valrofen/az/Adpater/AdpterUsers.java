/*
 * Shows a list of users in a RecyclerView, each row with id and name, an online or last-seen
 * state, an app version and a location button. Binding fills a row from a Users item and wires its
 * button to GetLastUserLocation. That method sends an authenticated GET with Volley and opens
 * MapsActivity at the returned coordinates. The context must be an Activity, because the map is
 * started with startActivityForResult on it. filterList swaps the whole backing list.
 */
package com.valrofen.az.Adpater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrofen.az.ApiUrl;
import com.valrofen.az.Items.Users;
import com.valrofen.az.MainFunction;
import com.valrofen.az.MapsActivity;
import com.valrofen.az.R;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdpterUsers extends RecyclerView.Adapter<AdpterUsers.MyHolder> {
    private int lastSelectedPosition = -1;
    Context context;
    int layoutResourceId;
    /**
     * Helper whose getters take the context and supply the current user, API base URL, company and
     * token; one instance serves both binding and the request.
     */
    final MainFunction mainFunction = new MainFunction();
    ArrayList<Users> data = null;
    /**
     * Request code passed with the map launch so the host activity can tell that result apart in
     * onActivityResult.
     */
    final int ACTIVITY_RESULT2 = 2000;
    /**
     * Longitude and Latitude hold the last coordinates parsed from a response before they go into
     * the map intent; every request this adapter makes writes the same fields.
     */
    double Longitude = 0;
    double Latitude = 0;
    String date;

    public AdpterUsers(Context context, int layoutResourceId,ArrayList<Users> data) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Always inflates users_template, with attachToRoot false because RecyclerView adds the
        // row view itself.
        View view = inflater.inflate(R.layout.users_template, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // The item is captured final so the click listener below asks for the location of the user
        // this row was bound to.
        final Users model = data.get(position);
        // The name shows id and name joined by two bars, for example id 15 and name admin give
        // 15||admin.
        holder.Name.setText(model.getUserid()+"||"+model.getUsername());
        holder.LocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetLastUserLocation(model.getUserid());
            }
        });
        // An online value of 0 means offline: the last-seen text and label are shown, and the
        // version is written only when non-empty, after the Arabic word for version.
        if(model.getOnline()==0){
            holder.onLine.setVisibility(View.INVISIBLE);
            holder.lastseen.setVisibility(View.VISIBLE);
            holder.lastseenLbl.setVisibility(View.VISIBLE);
            holder.lastseen.setText(model.getlastSeen());
            if(!model.getVersion().equals(""))
            holder.version.setText("إصدار "+model.getVersion());
            // A last-seen value that is empty or holds two single quotes hides the label, so a
            // blank value gets no caption.
            if(model.getlastSeen().equals("")||model.getlastSeen().equals("''"))holder.lastseenLbl.setVisibility(View.INVISIBLE);
            // The signed-in user's own row is shown as online even when the server reports 0.
            if(mainFunction.GetCurrntUser(context).equals(model.getUserid())){
                holder.onLine.setVisibility(View.VISIBLE);
                holder.lastseen.setVisibility(View.INVISIBLE);
                holder.lastseenLbl.setVisibility(View.INVISIBLE);
                holder.lastseenLbl.setVisibility(View.INVISIBLE);
            }

        }else {
            // Any nonzero online value shows the online marker and hides both last-seen views.
            holder.onLine.setVisibility(View.VISIBLE);
            holder.lastseen.setVisibility(View.INVISIBLE);
            holder.lastseenLbl.setVisibility(View.INVISIBLE);
            holder.lastseenLbl.setVisibility(View.INVISIBLE);

        }

    }

    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView Name,lastseen,version,lastseenLbl,onLine;
        Button LocationButton;
        private View view;
        public MyHolder(View v) {
            super(v);
            view = v;
            imageView = (ImageView)v.findViewById(R.id.image);
            Name = (TextView)v.findViewById(R.id.Name);
            lastseen = (TextView) v.findViewById(R.id.lastseen);
            version =  (TextView) v.findViewById(R.id.version);
            lastseenLbl= (TextView)v.findViewById(R.id.lastseenLbl);
            onLine= (TextView)v.findViewById(R.id.onLine);
            LocationButton =  (Button) v.findViewById(R.id.LocationButton);
            // APPLY FONTS
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/cairounbold.ttf");
            // The font is loaded from assets each time a holder is created, and only the name and
            // the location button use it.
            Name.setTypeface(font);
            LocationButton.setTypeface(font);
        }
    }
    @Override
    public int getItemCount() {
        return data.size();
    }
    /**
     * Fetches the chosen user's recorded locations and either warns that there are none or opens
     * the map; the result arrives later on the Volley callback, not when this method returns.
     */
    private void GetLastUserLocation(String userid) {
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // User id and company are appended directly, so the ApiUrl value must end ready for
        // userId=; afterwards only spaces are escaped, for example a company named A B is sent as
        // A%20B.
        String mainUrl=ApiUrl.GetLastUserLocation(mainFunction.GetCurrntApiUrl(context))+"userId="+userid+"&Company="+mainFunction.GetCurrntCompany(context);
        mainUrl = mainUrl.replaceAll(" ", "%20");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                mainUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());
                // An empty array shows a cancelable warning whose Arabic title says the chosen
                // user has no locations.
                if(response.length() < 1) {
                    SweetAlertDialog pDialog =  new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                    pDialog.setTitleText("لايوجد مواقع لدى المستخدم المختار");
                    pDialog.setCancelable(true);
                    pDialog.setConfirmText(context.getString(R.string.ok));
                    pDialog.show();
                    Button btn = pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM);
                    btn.setBackgroundColor(context.getResources().getColor(R.color.Overcolor));

                    } else {
                    // Every element is parsed for longitude, latitude and trdt and starts
                    // MapsActivity with the coordinates as extras, so an array of three objects
                    // launches the map three times; a malformed element is logged and skipped.
                    for(int i=0;i<response.length();i++){
                        try {
                            JSONObject obj = null;
                            obj = response.getJSONObject(i);
                            Longitude = obj.getDouble("longitude");
                            Latitude = obj.getDouble("latitude");
                            date = obj.getString("trdt");
                            Intent in = new Intent(context, MapsActivity.class);
                            in.putExtra("longitude", Longitude);
                            in.putExtra("latitude", Latitude);
                            ((Activity) context).startActivityForResult(in, ACTIVITY_RESULT2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        }) {
            // Sends the stored token twice, raw in a token header and as a Bearer Authorization
            // header, along with a JSON content type.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("token", mainFunction.GetCurrntToken(context));
                params.put("Authorization","Bearer "+ mainFunction.GetCurrntToken(context));
                return params;
            }
        };
        // A 500000 ms timeout, that is 500 seconds, with zero retries, so each lookup is sent once
        // and a failure is only logged.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * Replaces the list reference rather than copying it, then redraws every row.
     */
    public void  filterList(ArrayList<Users> filteredList) {
        data = filteredList;
        notifyDataSetChanged();
    }
}
