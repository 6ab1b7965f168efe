/*
 * Shows notification rows in a RecyclerView and lets the user delete one on the server.
 * onBindViewHolder fills each row's text views from a NotificationRow and gives its remove button
 * a handler that calls DeleteNotification with that row. DeleteNotification sends a GET request
 * carrying the id, language, company and token from MainFunction. For each reply entry whose
 * success value is "true", it shows a success dialog, removes the row from listItems and redraws
 * the list; for any other entry it shows the server's message in an error dialog. filterList swaps
 * listItems, so a delete acts on whichever list is current.
 */
package com.valrofen.az.Items;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrofen.az.MainFunction;
import com.valrofen.az.MySingleton;
import com.valrofen.az.R;
import com.valrofen.az.ApiUrl;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter  extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * listItems is the list the adapter draws and deletes from. The constructor stores the
     * caller's reference, so a successful delete also removes the row from the caller's list.
     */
    List<NotificationRow> listItems;
    Context context;
    ArrayList<NotificationRow> data;
    /**
     * Supplies the base URL, language, company and token, each read through the adapter's context.
     */
    final MainFunction mainFunction = new MainFunction();
    public NotificationAdapter(List<NotificationRow> listItems, Context context){
        this.listItems= listItems;
        this.context= context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_template, parent,false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the list reference rather than copying it, then redraws everything. Later deletes
     * remove from the filtered list, not from the list given to the constructor.
     */
    public void filterList(ArrayList<NotificationRow> filteredlist) {
        listItems = filteredlist;
        notifyDataSetChanged();
    }

     /**
      * Caches the row's three text views and its remove button so binding does not repeat
      * findViewById.
      */
     public class ViewHolder extends RecyclerView.ViewHolder{
         TextView subject, message, sentdate;
          Button remove;
         public ViewHolder(View itemView) {
             super(itemView);
             subject =  itemView.findViewById(R.id.subject);
             message = itemView.findViewById(R.id.message);
             sentdate = itemView.findViewById(R.id.date);
             remove = itemView.findViewById(R.id.remove);
         }
     }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position){
        // The click listener below captures this item at bind time; the answer drops that item
        // wherever it stands by then.
        final NotificationRow listItem = listItems.get(position);

        viewHolder.subject.setText(listItem.getSubject()); //title
        viewHolder.message.setText(listItem.getMessage()); // Info
        viewHolder.sentdate.setText(listItem.getDateSent());



        viewHolder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteNotification(listItem,context,listItem.getId());
            }
        });

    }
    private void DeleteNotification(final NotificationRow row, final Context context, final int id) {
        // "Id=" is appended directly, so ApiUrl.deleteNotificationUser must already end with the
        // query separator. Values are concatenated without encoding. For example, id 42 gives
        // "...Id=42&Lang=<lang>&Company=<company>".
        String url = ApiUrl.deleteNotificationUser(mainFunction.GetCurrntApiUrl(context))+"Id="+id+"&Lang="+mainFunction.GetCurrntLang(context)+"&Company="+mainFunction.GetCurrntCompany(context);

        // Expects a JSON array in reply, and each element is handled on its own.
        JsonArrayRequest jsonArrayRequest =new JsonArrayRequest(Request.Method.GET,
                url,
                new Response.Listener<JSONArray>(){
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response",response.toString());

                        //Parsing JSON Array to get its string
                        for(int i=0; i<response.length();i++){
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);

                                // A missing success or message key throws JSONException. That
                                // element then shows no dialog and removes nothing, and the loop
                                // moves on.
                                if(jsonObject.getString("success").equals("true")){

                                    final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                                    dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                    dialog.setTitleText(jsonObject.getString("message"));
                                    dialog.setCancelable(false);
                                    // Only the exact value "_EN" selects the English button label;
                                    // any other language value, including null, gets the other
                                    // label.
                                    if( "_EN".equals(mainFunction.GetCurrntLang(context))) {
                                        dialog.setConfirmText("Ok");
                                    }else{
                                        dialog.setConfirmText("موافق");
                                    }
                                    dialog.show();
                                    // Removes the captured object rather than an index, so the
                                    // right row goes even if positions shifted after binding.
                                    listItems.remove(row);
                                    // Redraws the whole list because the removed row's current
                                    // index is not tracked.
                                    notifyDataSetChanged();

                                }else{
                                    final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                                    dialog.getProgressHelper().setBarColor(Color.parseColor("#FFD75544"));
                                    dialog.setTitleText(jsonObject.getString("message"));
                                    dialog.setCancelable(false);
                                    if( "_EN".equals(mainFunction.GetCurrntLang(context))) {
                                        dialog.setConfirmText("Ok");
                                    }else{
                                        dialog.setConfirmText("موافق");
                                    }

                                    dialog.show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            // Sends the same token twice, once as a bare token header and once as a Bearer
            // Authorization header; GetCurrntToken is called once for each.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("token", mainFunction.GetCurrntToken(context));
                headers.put("Authorization", "Bearer " + mainFunction.GetCurrntToken(context));
                return headers;
            }
        };
        // Uses a 500000 ms (500 second) timeout and zero retries, so a timed-out or failed request
        // is never resent.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adds the request to the app-wide queue held by MySingleton rather than creating a new
        // queue.
        MySingleton.getMinstance(context).addRequestQueuex(jsonArrayRequest);

    }
    /**
     * Reports the size of the current list, which shrinks after each successful delete and changes
     * with filterList.
     */
    @Override
    public int getItemCount() {
        return listItems.size();
    }

}
