/*
 * Binds a list of AZTRD line records to RecyclerView rows and wires each row to two actions. A tap
 * opens Invoice_D with that record. A long press asks for confirmation and then sends a GET delete
 * request for the line. When the server answers "true", the record is removed from the shared data
 * list, the adapter is notified, and aztrhInvioce.FillTotal recomputes totals for the same TR_NO
 * and TR_TY. The fromPrint flag, fixed at construction, decides whether each row shows the unit or
 * the line number.
 */
package com.valrofen.az.Adpater;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrofen.az.ApiUrl;
import com.valrofen.az.AztrhInvioce;
import com.valrofen.az.Invoice_D;
import com.valrofen.az.Items.AZTRD;
import com.valrofen.az.MainFunction;
import com.valrofen.az.MySingleton;
import com.valrofen.az.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdpterAztrd extends RecyclerView.Adapter<AdpterAztrd.ViewHolder> {
    private static final String TAG = "RecyclerViewAdapter";
    /**
     * When true, every bound row shows Unit and hides LN_NO; when false, the reverse.
     */
    boolean fromPrint = false;
    int A = 0;
    Context context;
    /**
     * Held by reference, not copied, so a successful delete also shrinks the caller's list;
     * getItemCount reads its size.
     */
    ArrayList<AZTRD> data;
    /**
     * Inflated for every holder; it must contain the ids the ViewHolder looks up, or the
     * setTypeface calls fail on a null view.
     */
    int layoutResourceId;
    String from = "1";
    Typeface tf;
    MainFunction mainFunction;
    ViewGroup pp;
    SharedPreferences userDetails;
    List<Map<String, String>> data2 = null;
    AztrhInvioce aztrhInvioce;
    public AdpterAztrd(Context context, int layoutResourceId, ArrayList<AZTRD> data, boolean fromPrint) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.fromPrint=fromPrint;
        aztrhInvioce=new AztrhInvioce();
        mainFunction=new MainFunction();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);

        return new ViewHolder(v);
    }
    /**
     * Builds the query by appending ln_no, TR_NO, userId, loc, TR_TY and company, as given, to the
     * base URL from ApiUrl. The position argument is the row index captured when the row was
     * bound.
     */
    public void DeleteItemFromAztrD(final String TR_NO, final String TR_TY, final String ln_no, final int position) {
        // Indeterminate progress shown until one of the callbacks dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "حذف صنف", "جارى حذف الصنف", true);
        String url = ApiUrl.DeleteItemFromAztrD(mainFunction.GetCurrntApiUrl(context));
        url += "ln_no=" + ln_no + "&TR_NO=" + TR_NO + "&userId=" + mainFunction.GetCurrntUser(context)+ "&loc=" + mainFunction
                .GetLoc(context)+"&TR_TY=" + TR_TY + "&company=" + mainFunction.GetCurrntCompany(context);
        // Request a JSON array response from the provided URL.

        final JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                Log.d("Response", response.toString());
                // Each element is handled on its own; an empty array triggers no branch, so
                // nothing dismisses the progress dialog.
                for (int i = 0; i < response.length(); i++) {

                    try {
                        JSONObject object = response.getJSONObject(i);

                        // The result is compared as the text "true", so only that exact string
                        // counts as success.
                        if (object.getString("result").equals("true")) {
                            Toast.makeText(context, "تم الحذف بنجاح", Toast.LENGTH_SHORT).show();
                             progressDialog.dismiss();
                            // Remove first, then notify, so the adapter's count and the list agree
                            // when the RecyclerView asks.
                            data.remove(position);

                            notifyItemRemoved(position);


                            // Rebinding every row refreshes the position each row's long-press
                            // listener captured. For example, deleting index 2 of 5 moves the old
                            // index 3 to 2, and only after rebinding does its listener delete
                            // index 2.
                            notifyDataSetChanged();
                            aztrhInvioce.FillTotal(TR_NO, TR_TY, context);
                        } else {
                            // Any result other than "true" shows the server's message field as an
                            // error.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                            pDialog.setTitleText(object.getString("message"));
                            pDialog.setCancelable(true);

                            pDialog.setConfirmText(context.getString(R.string.ok));
                            pDialog.show();
                             progressDialog.dismiss();
                            pDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(context.getResources().getColor(R.color.Overcolor));



                        }
                    } catch (JSONException e) {
                        // A malformed element only dismisses the dialog; the list is left
                        // unchanged.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d("Error.Response", error.toString());
            }
        });
        // One attempt (zero retries) with a 500000 ms timeout, so a delete is never resent
        // automatically.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getMinstance(context).addRequestQueuex(jsonObjectRequest);

    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");

        final AZTRD aztrd = data.get(position);


        holder.LN_NO.setText(aztrd.getLN_NO());
        holder.ITMNM.setText(aztrd.getItmNm());
        // "0.000" always shows three decimals, so 12.5 becomes "12.500".
        double getprc = (aztrd.getprc());
        try {
            DecimalFormat decimalFormat = new DecimalFormat("0.000");
            holder.PRC.setText(decimalFormat.format(getprc));
        } catch (Exception ex) {
            holder.PRC.setText(String.valueOf(getprc));

        }
        holder.QTY.setText(aztrd.getqty());
        holder.Unit.setText(aztrd.getPkidName());

        double total = (aztrd.getTotal());
        try {
            // "##.###" drops trailing zeros and a leading zero, so 12.5 becomes "12.5", 3.0
            // becomes "3" and 0.25 becomes ".25".
            DecimalFormat decimalFormat = new DecimalFormat("##.###");
            holder.TOTAL.setText(decimalFormat.format(total));
        } catch (Exception ex) {
            holder.PRC.setText(String.valueOf(total));

        }


        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The record goes in a one-element list under "AztrdModel", the key Invoice_D
                // reads.
                Intent intent=new Intent(context, Invoice_D.class);
                ArrayList<AZTRD>aztrdModel=new ArrayList<>();
                aztrdModel.add(aztrd);
                intent.putExtra("AztrdModel",aztrdModel);
                context.startActivity(intent);
            }
        });
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("تأكيد");
                alertDialogBuilder.setMessage("هل تريد حذف السطر؟");
                alertDialogBuilder.setPositiveButton("نعم",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Uses the position captured at bind time, which is kept current
                                // by the full rebind after each delete.
                                DeleteItemFromAztrD(aztrd.getTr_no(), aztrd.getTr_ty(), aztrd.getLN_NO(), position);
                            }
                        });

                alertDialogBuilder.setNegativeButton("لا",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                alertDialogBuilder.create().show();

                // Consumed, so the tap's click listener does not also open the line.
                return true;
            }
        });

        if (fromPrint == true) {

            holder.Unit.setVisibility(View.VISIBLE);

            holder.LN_NO.setVisibility(View.GONE);
        }else{
            holder.Unit.setVisibility(View.GONE);
            holder.LN_NO.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {

        return data.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView LN_NO, ITMNM, TOTAL, PRC,QTY,Unit;
        LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            LN_NO = (TextView) itemView.findViewById(R.id.LN_NO);

            ITMNM = (TextView) itemView.findViewById(R.id.ITMNM);
            Unit = (TextView) itemView.findViewById(R.id.Unit);
            PRC = (TextView) itemView.findViewById(R.id.PRC);
            QTY = (TextView) itemView.findViewById(R.id.QTY);
            TOTAL = (TextView) itemView.findViewById(R.id.TOTAL);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            // Loaded once per holder and stored in the adapter field; Unit is the only text view
            // left without it.
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/cairounbold.ttf");
            LN_NO.setTypeface(tf);
            ITMNM.setTypeface(tf);
            TOTAL.setTypeface(tf);
            PRC.setTypeface(tf);
            QTY.setTypeface(tf);


        }
    }
}
