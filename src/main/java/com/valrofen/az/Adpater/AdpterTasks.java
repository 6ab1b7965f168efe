/*
 * Lists planned tasks, or visits, in a RecyclerView and lets the user open, delete or view photos
 * for each row. The constructor flag picks the row layout, visit_template or task_template, and
 * both layouts are read through the same ViewHolder ids. onBindViewHolder fills the row and wires
 * four clickable views: two start activities with the row's PlnId, and two call DeleteTask with
 * type 1 or 2. DeleteTask sends a GET through the shared Volley queue and shows a blocking
 * progress dialog. On a "true" result it removes the row from the shared list and refreshes the
 * adapter; otherwise it shows the server's message in an error dialog.
 */
package com.valrofen.az.Adpater;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.valrofen.az.Items.Tasks;
import com.valrofen.az.MainFunction;
import com.valrofen.az.MySingleton;
import com.valrofen.az.R;
import com.valrofen.az.Task_DetailView;
import com.valrofen.az.VisitPhotoView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdpterTasks extends RecyclerView.Adapter<AdpterTasks.ViewHolder>  {
    final private static String TAG = "RecyclerViewAdapter";

    int layoutResourceId;
    Context context;
    ArrayList<Tasks> data=new ArrayList<>();
    List<Map<String, String>> data2 = null;
    /**
     * Set once in the constructor, and read only to choose the layout in onCreateViewHolder.
     */
    boolean _FromVisit=false;

    SharedPreferences userDetails;
    int selectedPosition = 0;
    /**
     * Provides the current API base URL and company, both read from the context each time a delete
     * runs.
     */
    MainFunction mainFunction=new MainFunction();
    /**
     * data is the caller's list itself, so a successful delete also removes the item from the
     * caller's list.
     */
    public AdpterTasks(Context context, int layoutResourceId,
                       ArrayList<Tasks> data,boolean FromVisit)
    {
        this.layoutResourceId =layoutResourceId;
        this.context = context;
        this.data=data;
        this._FromVisit=FromVisit;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout is chosen from the constructor flag, not from viewType, so every row in one
        // adapter uses the same template. For example, FromVisit true gives visit_template for all
        // rows.
        if(_FromVisit)
        {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.visit_template, viewGroup, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }else
        {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.task_template, viewGroup, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");
        Tasks current = data.get(position);

        // Each field is set on every bind so recycled views show only the current task. plN_DT
        // shows the from-date as well, and FromDate is set twice with the same value.
        holder.PlnId.setText(current.getPlnId());
        holder.AssignTo.setText(current.getAssignTo());
        holder.FromDate.setText(current.getFromDate());
        holder.ToDate.setText(current.getToDate());
        holder.plN_DT.setText(current.getFromDate());
        holder.PlNSTAT.setText(current.getStatus());
        holder.FromDate.setText(current.getFromDate());
        holder.Task_Ar.setText(current.getPlnAr());
        holder.Task_En.setText(current.getPlnEn());
        holder.Rmrk.setText(current.getRemark());
        holder.Client.setText(current.get_Client());
        holder.Sum_cd.setText(current.get_SumCd());

        selectedPosition=position;
        // The click handlers capture the bind-time position and read data at click time, so they
        // act on whatever item is at that index then.
        holder.View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Tasks task = data.get(position);

                // Casts the context to Activity, so this adapter must be built with an Activity
                // context or the click throws ClassCastException. The extra key is "PlnId".
                Intent intent = new Intent((Activity) context, Task_DetailView.class);
                intent.putExtra("PlnId",task.getPlnId());
                context.startActivity(intent);
            }
        });
        // Both delete buttons go through DeleteTask. The type argument, 1 here and 2 for
        // DeleteVisit, is sent to the server as typee.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Tasks task = data.get(position);
                DeleteTask(task.getPlnId(),1,position);
            }
        });

        holder.DeleteVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Tasks task = data.get(position);
                DeleteTask(task.getPlnId(),2,position);
            }
        });
        holder.viewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Tasks task = data.get(position);
                Intent intent = new Intent((Activity) context, VisitPhotoView.class);
                // This extra key is lowercase "plnId", unlike the "PlnId" key used for
                // Task_DetailView, so each receiving activity must read its own spelling.
                intent.putExtra("plnId",task.getPlnId());
                context.startActivity(intent);
            }
        });

    }
    /**
     * Sends the delete and updates the list only after the server answers. rowidx is the row
     * position captured when the button was bound, and it must still be a valid index in data when
     * the response arrives.
     */
    public void DeleteTask(final String plnId, int type, final int rowidx)
    {



        // An indeterminate progress dialog stays up until a response or error branch dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(context,
                "حذف المهمة", "جارى حذف المهمة", true);

        // Values are appended as they are, with no URL encoding. For example, type 2 and plnId "15"
        // give ...typee=2&plnId=15&company=<current company>.
        String url = ApiUrl.DeleteTask(mainFunction.GetCurrntApiUrl(context))+"typee="+type+"&plnId="+plnId+"&company="+mainFunction.GetCurrntCompany(context);


        // The response is expected to be a JSON array of objects, each with a "result" field and,
        // on failure, a "message" field.
        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        Log.d("Response", response.toString());



                        // Every element is handled, so each object whose result is "true" triggers
                        // its own toast and removal.
                        for(int i=0; i<response.length(); i++)
                        {
                            try {
                                JSONObject object = response.getJSONObject(i);

                                // Only the exact string "true" counts as success. A missing
                                // "result" key throws JSONException, and the catch below then
                                // dismisses the dialog.
                                if(object.getString("result").equals("true"))
                                {

                                    Toast.makeText(context,"تم الحذف بنجاح", Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                    // The item is removed from the shared list first, then the
                                    // adapter is told, so getItemCount already matches when the
                                    // views are refreshed.
                                    data.remove(rowidx);
                                    notifyItemRemoved(rowidx);
                                    notifyDataSetChanged();

                                }else {
                                    // Failure shows the server's own message as the title, with a
                                    // red progress bar color and the app's Overcolor on the
                                    // confirm button.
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
                                // A malformed element only dismisses the dialog and logs the
                                // error; the list is left as it was.
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or server error the dialog is closed and the row stays in place;
                // nothing else is shown to the user.
                progressDialog.dismiss();
                Log.d("Error.Response", error.toString());


            }
        }
        );
        // The timeout is 500000 ms, which is 500 seconds, and 0 retries means a delete is sent at
        // most once.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app's one shared queue, not a new queue with its own threads on every delete.
        MySingleton.getMinstance(context).addRequestQueuex(request);


    }

    /**
     * Holds one row's views. The same ids are looked up whether the row came from visit_template
     * or task_template.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView PlnId;
        TextView plN_DT;
        TextView PlNSTAT;
        TextView Task_Ar;
        TextView Task_En;
        TextView FromDate;
        TextView ToDate;
        TextView Rmrk;
        TextView Sum_cd;
        TextView Client;
        TextView AssignTo;
        TextView View;
        TextView delete;
        TextView DeleteVisit;
        TextView viewPhoto;
        public ViewHolder(View itemView) {
            super(itemView);

            PlnId = (TextView)itemView.findViewById(R.id.PlnId);
            plN_DT = (TextView)itemView.findViewById(R.id.plN_DT);
            PlNSTAT = (TextView)itemView.findViewById(R.id.PlNSTAT);
            Task_Ar = (TextView)itemView.findViewById(R.id.Task_Ar);
            Task_En = (TextView)itemView.findViewById(R.id.Task_En);
            FromDate = (TextView)itemView.findViewById(R.id.FromDate);


            ToDate = (TextView)itemView.findViewById(R.id.ToDate);
            Rmrk = (TextView)itemView.findViewById(R.id.Rmrk);
            Sum_cd = (TextView)itemView.findViewById(R.id.Sum_cd);
            Client = (TextView)itemView.findViewById(R.id.Client);
            AssignTo = (TextView)itemView.findViewById(R.id.AssignTo);
            View=(TextView)itemView.findViewById(R.id.View);
            delete=(TextView)itemView.findViewById(R.id.delete);
            DeleteVisit=(TextView)itemView.findViewById(R.id.DeleteVisit);
            // No cast is needed here, because findViewById is generic and infers TextView from the
            // field's type.
            viewPhoto=itemView.findViewById(R.id.viewPhoto);
        }



    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
