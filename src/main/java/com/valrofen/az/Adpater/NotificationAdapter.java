/*
 * Binds notification rows that show subject, message and send date, and deletes a notification
 * when its remove button is pressed. DeleteNotification sends an authenticated GET through the
 * request queue from MySingleton. For every object in the answer, it shows a success or error
 * dialog with the server's message and an English or Arabic button. Only a success answer removes
 * the row from listItems, which is the list handed in or later given to filterList, and redraws
 * the list.
 */
package com.valrofen.az.Adpater;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrofen.az.Items.NotificationRow;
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

/**
 * Lists notifications with a remove button. The button asks the server to delete one notification
 * and drops its row once the server has deleted it.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    ArrayList<NotificationRow> data = null;
    /**
     * The backing list is shared with the caller by reference, so a deletion here also removes the
     * item from the caller's list.
     */
    List<NotificationRow> listItems;
    Context context;
    final MainFunction mainFunction = new MainFunction();
    public NotificationAdapter(List<NotificationRow> listItems, Context context) {
        this.listItems = listItems;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating from the parent's context gives rows the parent's theme; attachToRoot is false
        // because RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_template, parent, false);
        return new ViewHolder(v);
    }
    /**
     * Points the adapter at the filtered list and redraws all rows; removals after this touch only
     * the filtered list.
     */
    public void  filterList(ArrayList<NotificationRow> filteredList) {
        listItems = filteredList;
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final NotificationRow listItem = listItems.get(position);
        holder.subject.setText(listItem.getSubject());
        holder.message.setText(listItem.getMessage());
        holder.sentdate.setText(listItem.getDateSent());
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row and its id are captured when the row is bound; the answer drops that row
                // wherever it stands by then.
                DeleteNotification(listItem,context,listItem.getId());
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView subject;
        TextView message;
        TextView sentdate;
        Button remove;
        public ViewHolder(View itemView) {
            super(itemView);

            subject = (TextView) itemView.findViewById(R.id.subject);
            message = (TextView) itemView.findViewById(R.id.message);
            sentdate = (TextView) itemView.findViewById(R.id.date);
            remove = (Button) itemView.findViewById(R.id.remove);
        }
    }
    /**
     * Sends the delete and returns at once; the dialogs and the removal happen later in the
     * response callback on the main thread.
     */
    private void DeleteNotification(final NotificationRow row,final Context context,int id) {
        // Id, language and company are appended without encoding, so ApiUrl.deleteNotificationUser
        // must end ready for "Id=".
        String mainUrl= ApiUrl.deleteNotificationUser(mainFunction.GetCurrntApiUrl(context)) +
                "Id=" + id +
                "&Lang=" + mainFunction.GetCurrntLang(context) +
                "&Company=" + mainFunction.GetCurrntCompany(context);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                mainUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());
                // Each object in the array is handled on its own, so an answer with two objects
                // shows two dialogs; an object lacking success or message is logged and skipped.
                for(int i=0;i<response.length();i++){
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // success is compared as the text true, so a JSON boolean true also
                        // passes, because getString turns it into text.
                        if(obj.getString("success").equals("true")) {
                            SweetAlertDialog pDialog =  new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            pDialog.setTitleText(obj.getString("message"));
                            // A back press cannot dismiss this dialog.
                            pDialog.setCancelable(false);
                            // Language code _EN picks an English confirm label; any other code, or
                            // none, gets the Arabic one.
                            if ("_EN".equals(mainFunction.GetCurrntLang(context))) {
                                pDialog.setConfirmText("Ok");
                            } else {
                                pDialog.setConfirmText("موافق");
                            }
                            pDialog.show();
                            // Removes by List.remove(Object), which drops the first element equal
                            // to row; if the row is no longer in the list nothing changes, yet the
                            // whole list is still redrawn.
                            listItems.remove(row);
                            notifyDataSetChanged();
                        } else {
                            SweetAlertDialog pDialog =  new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#FFD75544"));
                            pDialog.setTitleText(obj.getString("message"));
                            pDialog.setCancelable(false);
                            if ("_EN".equals(mainFunction.GetCurrntLang(context))) {
                                pDialog.setConfirmText("Ok");
                            } else {
                                pDialog.setConfirmText("موافق");
                            }
                            pDialog.show();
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
        }) {
            // Sends the stored token both raw as token and as a Bearer Authorization header, along
            // with a JSON content type.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("token", mainFunction.GetCurrntToken(context));
                headers.put("Authorization","Bearer "+ mainFunction.GetCurrntToken(context));
                return headers;
            }
        };
        // A 500000 ms timeout, that is 500 seconds, with zero retries, so each delete is sent
        // once.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getMinstance(context).addRequestQueuex(jsonArrayRequest);

    }

    @Override
    public int getItemCount() {
        // Counts listItems, so the count follows filterList and deletions.
        return listItems.size();
    }
}
