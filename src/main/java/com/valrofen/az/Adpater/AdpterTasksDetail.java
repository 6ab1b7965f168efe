/*
 * Shows the remarks of one task in a RecyclerView, each with a date and a delete button, using
 * task_detail_template. onBindViewHolder fills the date and remark text and wires delete to
 * DeleteRemark with the row's sno and plnId. DeleteRemark builds a GET URL from the current API
 * base and company, sends it on a new Volley request queue, and shows a progress dialog while it
 * waits. A "true" result removes the row from the shared list and refreshes the adapter. Any other
 * result shows the server's message in an error dialog.
 */
package com.valrofen.az.Adpater;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrofen.az.ApiUrl;
import com.valrofen.az.Items.TasksDetail;
import com.valrofen.az.MainFunction;
import com.valrofen.az.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdpterTasksDetail extends RecyclerView.Adapter<AdpterTasksDetail.ViewHolder> {
    final private static String TAG = "RecyclerViewAdapter";

    int layoutResourceId;
    Context context;
    ArrayList<TasksDetail> data=new ArrayList<>();

     List<Map<String, String>> data2 = null;

    SharedPreferences userDetails;
    int selectedPosition = 0;
    MainFunction mainFunction=new MainFunction();
    /**
     * Stores the caller's list, not a copy, so successful deletes also remove items from the list
     * the caller holds.
     */
    public AdpterTasksDetail(Context context, int layoutResourceId,
                             ArrayList<TasksDetail> data)
    {
        this.layoutResourceId =layoutResourceId;
        this.context = context;
        this.data=data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.task_detail_template, viewGroup, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");
        TasksDetail current = data.get(position);

        // Only the date and remark are shown. plnId and sno are read from the item when delete is
        // clicked, not kept in the view.
        holder.Trdt.setText(current.getDate());
        holder.Remark.setText(current.getRemark());

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is the value captured at bind time, so the click acts on whatever item
                // is at that index when it happens.
                final TasksDetail detail = data.get(position);
                String plnId=detail.getPlnId();
                String sno=detail.getSno();
                 DeleteRemark(sno,plnId,position);

            }
        });
    }
    /**
     * Its PlnId field is never looked up, so only Remark, Trdt and delete are bound to views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView Remark;
        TextView PlnId;
        TextView Trdt;
        TextView delete;

        public ViewHolder(View itemView) {
            super(itemView);

            Remark = (TextView)itemView.findViewById(R.id.Remark);
            Trdt = (TextView)itemView.findViewById(R.id.Trdt);
            delete=(TextView)itemView.findViewById(R.id.delete);



        }



    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * rowidx must still index the same remark when the response arrives, because that is the entry
     * removed from data.
     */
    public void DeleteRemark(final String sno,final String plnid,final int rowidx)
    {



        final ProgressDialog progressDialog = ProgressDialog.show(context,
                "حذف التعليق", "جارى حذف التعليق", true);

        // Builds a separate request queue for this call rather than going through a shared one.
        final RequestQueue queue = Volley.newRequestQueue(context);


        // Values are joined without encoding. For example, plnid "15" and sno "3" give
        // ...plnId=15&sno=3&company=<current company>.
        String url = ApiUrl.DeleteTaskD(mainFunction.GetCurrntApiUrl(context))+"plnId="+plnid+"&sno="+sno+"&company="+mainFunction.GetCurrntCompany(context);


        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d("Response", response.toString());

                        for(int i=0; i<response.length(); i++)
                        {
                            try {
                                JSONObject object = response.getJSONObject(i);

                                // Success requires the exact string "true". If "result" is
                                // missing, a JSONException is thrown, and the catch dismisses the
                                // dialog without changing the list.
                                if(object.getString("result").equals("true"))
                                {

                                    Toast.makeText(context,"تم الحذف بنجاح", Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                    // Removing the item before notifying keeps getItemCount in
                                    // line with the list when the views are redrawn.
                                    data.remove(rowidx);
                                    notifyItemRemoved(rowidx);
                                    notifyDataSetChanged();

                                }else {
                                    SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                                    pDialog.setTitleText(object.getString("message"));
                                    pDialog.setCancelable(true);
                                    pDialog.setConfirmText(context.getString(R.string.ok));
                                    pDialog.show();
                                    progressDialog.dismiss();
                                    pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(context.getResources().getColor(R.color.Overcolor));


                                }


                            } catch (JSONException e) {

                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or server failure, the error is only logged and the dialog is
                // closed; the remark stays in the list.
                Log.d("Error.Response", error.toString());
                progressDialog.dismiss();
            }
        }
        );
        // A 500-second timeout with 0 retries means each delete request is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);


    }
}
