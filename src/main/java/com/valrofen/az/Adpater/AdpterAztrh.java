/*
 * Binds a list of AZTRH invoice headers into RecyclerView rows and turns each row's buttons into
 * invoice actions. Each click handler reads the row's invoice from the shared data list by the
 * position captured at bind time. Viewing opens a detail screen directly. Printing first goes
 * through PrintInvoices, whose success result opens a web report or fetches a text print through
 * PrintInvoiceAsText. Editing asks CheckInvoicesIsExsit before opening the editor, and deleting
 * passes two confirmation dialogs before DeleteInvoices. Each server call is a Volley GET on the
 * current API URL with no retries, and removals from the list are followed by adapter
 * notifications so getItemCount and the rows stay in step.
 */
package com.valrofen.az.Adpater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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
import com.valrofen.az.AztrdView;
import com.valrofen.az.AztrhInvioce;
import com.valrofen.az.Items.AZTRH;
import com.valrofen.az.MainFunction;
import com.valrofen.az.MySingleton;
import com.valrofen.az.PrintArabic.PrintArabicActivity;
import com.valrofen.az.R;
import com.valrofen.az.WebViewReportInvoice;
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

/**
 * The adapter works on the list passed to its constructor, so rows removed after a delete or a
 * failed edit check also disappear from the caller's list. The context must be an Activity,
 * because the view and edit paths cast it to one.
 */
public class AdpterAztrh extends RecyclerView.Adapter<AdpterAztrh.ViewHolder> {
    private static final String TAG = "RecyclerViewAdapter";
    SharedPreferences userDetails;
    int layoutResourceId;
    MainFunction mainFunction = new MainFunction();
    /**
     * Request code for the invoice editor started in CheckInvoicesIsExsit. The result goes to the
     * hosting activity's onActivityResult, not to this adapter.
     */
    final int ACTIVITY_RESULT = 3000;
    int lastBoundPosition = 0;
    Context context;
    /**
     * List mode chosen by the caller. Only the value 5 shows the returned-number row in each item.
     */
    int Type = 0;
    /**
     * Backing list for every row and click handler. The constructor replaces this empty initial
     * list with the caller's list.
     */
    ArrayList<AZTRH> data = new ArrayList<AZTRH>();
    List<Map<String, String>> data2 = null;

    /**
     * Stores the caller's list itself rather than a copy, so both sides see the same removals.
     */
    public AdpterAztrh(Context context, int layoutResourceId, ArrayList<AZTRH> data, int Type) {
        super();
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.Type = Type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aztrh_gridview_template, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called.");
        final AZTRH AZTRH_Data = data.get(position);
        holder.rmrk.setText(AZTRH_Data.get_Rmrk());
        holder.TR_NO.setText(AZTRH_Data.getTr_no());
        holder.FromMobileNm.setText(AZTRH_Data.getFromMobileNm());
        holder.TR_TY.setText(AZTRH_Data.getTr_Nm());
        holder.TR_DT.setText(AZTRH_Data.getTr_dt());
        // The total must parse as a double, or NumberFormatException leaves this method. The
        // pattern keeps at most three decimals and drops trailing zeros: 12.50 shows as 12.5,
        // 3.14159 as 3.142, 1234 as 1234, and 0.5 as .5, because the pattern sets no minimum
        // integer digits.
        double Tot = Double.parseDouble(AZTRH_Data.getTotal());
        holder.TOTAL.setText(new DecimalFormat("##.###").format(Tot));

        // The formatted text goes through ArabicToDecimal. If that call throws for any reason, the
        // plain formatted total is restored, so the field is never left empty by this step.
        try {
            holder.TOTAL.setText(mainFunction.ArabicToDecimal(holder.TOTAL.getText().toString()));
        } catch (Exception ex) {
            holder.TOTAL.setText(new DecimalFormat("##.###").format(Tot));
        }
        // The returned number text is always set. Only the visibility of its row depends on Type.
        holder.RturnedText.setText(AZTRH_Data.get_PURCHAS_NO());
        if (Type == 5) {
            holder.LayoutRturnedText.setVisibility(View.VISIBLE);
        } else {
            holder.LayoutRturnedText.setVisibility(View.GONE);
        }
        holder.accnm.setText(AZTRH_Data.getAccNm());
        holder.SumNm.setText(AZTRH_Data.getSumNm());
        holder.Rep.setText(AZTRH_Data.getRepCd());
        // getPrinted must not be null. Only the exact string "1" shows the printed marker; any
        // other value, such as "0", hides it.
        if (AZTRH_Data.getPrinted().equals("1")) {
            holder.PrintedLayout.setVisibility(View.VISIBLE);
        } else {
            holder.PrintedLayout.setVisibility(View.GONE);
        }


        lastBoundPosition = position;
        // Opens the detail screen for this row. It uses the getonlyTr_no and getonlyTr_ty values
        // as the TR_NO and TR_TY extras and sends no request.
        holder.viewaztrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AZTRH invoice = data.get(position);
                String Trno = invoice.getonlyTr_no();
                String Trty = invoice.getonlyTr_ty();
                Intent intent = new Intent((Activity) context, AztrdView.class);
                intent.putExtra("TR_NO", Trno);
                intent.putExtra("TR_TY", Trty);
                context.startActivity(intent);
            }
        });

        // Browser report print. PrintInvoices first runs its server request and opens
        // WebViewReportInvoice only if that request succeeds.
        holder.Print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AZTRH invoice = data.get(position);
                String Trno = invoice.getonlyTr_no();
                String Trty = invoice.getonlyTr_ty();
                PrintInvoices(Trno, Trty, PrintType.browserReport);

            }
        });

        // English text print. The txtEn mode makes PrintInvoices request the text with the lang
        // value "_EN".
        holder.EnglishPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AZTRH invoice = data.get(position);
                String Trno = invoice.getonlyTr_no();
                String Trty = invoice.getonlyTr_ty();
                PrintInvoices(Trno, Trty, PrintType.txtEn);

            }
        });


        // Arabic text print. The txt mode makes PrintInvoices request the text with the lang value
        // "_AR".
        holder.txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AZTRH invoice = data.get(position);
                String Trno = invoice.getonlyTr_no();
                String Trty = invoice.getonlyTr_ty();
                PrintInvoices(Trno, Trty, PrintType.txt);

            }
        });
        // First of two confirmations. Choosing yes only opens the second dialog in delete(), and
        // choosing no closes the dialog without doing anything.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AZTRH invoice = data.get(position);
                final String Trno = invoice.getonlyTr_no();
                final String Trty = invoice.getonlyTr_ty();
                AlertDialog.Builder mydialog = new AlertDialog.Builder(context);
                mydialog.setTitle("حذف");
                mydialog.setMessage(" حذف الفاتورة ؟");
                mydialog.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(Trno, Trty, position);
                    }
                });
                mydialog.setNegativeButton("لا", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });
                mydialog.create().show();

            }
        });
        // Editing does not open the editor directly. The server check in CheckInvoicesIsExsit
        // decides whether the editor opens or the row is dropped.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AZTRH invoice = data.get(position);
                CheckInvoicesIsExsit(invoice, position);
            }
        });
    }

    /**
     * Second confirmation before a delete. Only a yes here sends the request, and the position is
     * passed through to DeleteInvoices unchanged.
     */
    private void delete(final String Trno, final String Trty, int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("حذف الفاتورة");
        dialog.setMessage("سيتم حذف الفاتوره بالكامل");
        dialog.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DeleteInvoices(Trno, Trty, position);
            }
        });
        dialog.setNegativeButton("لا", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.create().show();

    }


    /**
     * Fetches a printable text form of one invoice and hands it to PrintArabicActivity. It is
     * reached only from a successful PrintInvoices call, and lang is "_AR" or "_EN" there.
     */
    public void PrintInvoiceAsText(final String Trno, final String Trty, final String lang) {
        String url = ApiUrl.NewPrintInvoiceAsText(mainFunction.GetCurrntApiUrl(context));


        // The company name is upper-cased and compared with enum constant names. Two of the
        // constants select their own text endpoints, and any other company keeps the default
        // endpoint set just above.
        if (mainFunction.GetCurrntCompany(context).toUpperCase().equals(MainFunction.CompanyEnum.WARA.toString())) {
            url = ApiUrl.NewPrintInvoiceAsTextWARA(mainFunction.GetCurrntApiUrl(context));
        }
        if (mainFunction.GetCurrntCompany(context).toUpperCase().equals(MainFunction.CompanyEnum.NAIF.toString())) {
            url = ApiUrl.NewPrintInvoiceAsTextNaief(mainFunction.GetCurrntApiUrl(context));
        }
        // The query carries the transaction number, location, user, transaction type, language
        // suffix and company. The values are concatenated as they are.
        url += "trno=" + Trno + "&loc=" + mainFunction.GetLoc(context) + "&&userId=" + mainFunction.GetCurrntUser(context) + "&trty=" + Trty + "&lang=" + lang + "&company=" + mainFunction.GetCurrntCompany(context);
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());
                // Each row whose result is "true" starts its own PrintArabicActivity, so two true
                // rows open two screens. A row with any other result is skipped without a message.
                // A row without "result" or "message" is only logged, and the loop goes on to the
                // next row.
                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject jsonObject = response.getJSONObject(i);
                        String result = jsonObject.getString("result");
                        if (result.equals("true")) {
                            String message = jsonObject.getString("message");
                            String printText = "";
                            try {
                                // Every dollar sign becomes a space and every occurrence of "line"
                                // becomes CRLF, even inside a word. For example, "A$Bline" becomes
                                // "A B" followed by a line break. If a replacement throws,
                                // printText stays empty and the empty text is still sent.
                                printText = message.replaceAll("\\$", " ");
                                printText = printText.replaceAll("line", "\r\n");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d("printText", printText);
                            Intent intent = new Intent(context, PrintArabicActivity.class);
                            intent.putExtra("PrintText", printText);
                            context.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());

            }
        });

        // A 500000 ms (500 second) timeout with zero retries. A slow server is waited on for a
        // long time, and a timeout only reaches the error listener, which logs it.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MySingleton.getMinstance(context).addRequestQueuex(jsonArrayRequest);

    }


    /**
     * Asks the server to export a report for one invoice. Only a "false" row gives visible
     * feedback: an error dialog with the server's message. A "true" result and network errors are
     * only logged.
     */
    public void ExportReport(final String Trno, final String Trty) {


        String url = ApiUrl.ExportReport(mainFunction.GetCurrntApiUrl(context));
        url += "trno=" + Trno + "&userId=" + mainFunction.GetCurrntUser(context) + "&loc=" + mainFunction.GetLoc(context) + "&trty=" + Trty + "&company=" + mainFunction.GetCurrntCompany(context);
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());
                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject jsonObject = response.getJSONObject(i);
                        String result = jsonObject.getString("result");
                        if (result.equals("false")) {
                            SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                            mSweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                            mSweetAlertDialog.setTitleText(jsonObject.getString("message"));
                            mSweetAlertDialog.setCancelable(true);
                            mSweetAlertDialog.setConfirmText(context.getString(R.string.ok));
                            mSweetAlertDialog.show();
                            mSweetAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(context.getResources().getColor(R.color.Overcolor));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());

            }
        });
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MySingleton.getMinstance(context).addRequestQueuex(jsonArrayRequest);
    }


    /**
     * Checks with the server that the invoice can still be opened before starting the editor for
     * the row at the given position.
     */
    public void CheckInvoicesIsExsit(final AZTRH invoice, final int position) {
        String url = ApiUrl.CheckInvoicesIsExsit(mainFunction.GetCurrntApiUrl(context));
        // Unlike the other requests, this one takes the location from the invoice and the type
        // from getTr_ty rather than getonlyTr_ty. The editor extras below use getonlyTr_ty.
        url += "TR_NO=" + invoice.getonlyTr_no() + "&userId=" + mainFunction.GetCurrntUser(context) +
                "&loc=" + invoice.getLoc() + "&TR_TY=" + invoice.getTr_ty() + "&company=" + mainFunction.GetCurrntCompany(context);
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());
                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject jsonObject = response.getJSONObject(i);
                        String result = jsonObject.getString("result");
                        // On "false", the server message is shown and the row at the captured
                        // position is dropped from the list. Any other result opens the editor.
                        if (result.equals("false")) {
                            SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                            mSweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                            mSweetAlertDialog.setTitleText(jsonObject.getString("message"));
                            mSweetAlertDialog.setCancelable(true);
                            mSweetAlertDialog.setConfirmText(context.getString(R.string.ok));
                            mSweetAlertDialog.show();
                            // Removing shifts every later item down by one. notifyDataSetChanged
                            // then rebinds the visible rows, so their click listeners take their
                            // new positions.
                            data.remove(position);
                            notifyItemRemoved(position);
                            notifyDataSetChanged();
                        } else {
                            String Trno = invoice.getonlyTr_no();
                            String Trty = invoice.getonlyTr_ty();
                            String TrNm = invoice.getTr_Nm();
                            String TrDt = invoice.getTr_dt();
                            String Loc = invoice.getLoc();
                            String Sumcd = invoice.getSumCd();
                            String SumNm = invoice.getSumNm();
                            String AccNO = invoice.getAccNo();
                            String AccNm = invoice.getAccNm();
                            String Printed = invoice.getPrinted();

                            // Passes the invoice header fields to AztrhInvioce, which is started
                            // for a result with request code 3000. This needs context to be an
                            // Activity.
                            Intent intent = new Intent((Activity) context, AztrhInvioce.class);
                            // The TRDS extra is added only when getTrds is exactly "5". Otherwise
                            // the editor receives no TRDS extra at all.
                            if (invoice.getTrds().equals("5")) {
                                intent.putExtra("TRDS", 5);
                            }
                            intent.putExtra("Trno", Trno);
                            intent.putExtra("TrNm", TrNm);
                            intent.putExtra("Trty", Trty);
                            intent.putExtra("Loc", Loc);
                            intent.putExtra("Sumcd", Sumcd);
                            intent.putExtra("SumNm", SumNm);
                            intent.putExtra("AccNO", AccNO);
                            intent.putExtra("AccNm", AccNm);
                            intent.putExtra("Printed", Printed);
                            intent.putExtra("TrDt", TrDt);
                            intent.putExtra("Rmrk", invoice.get_Rmrk());
                            intent.putExtra("PurchasNo", invoice.get_PURCHAS_NO());
                            ((Activity) context).startActivityForResult(intent, ACTIVITY_RESULT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());

            }
        });
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MySingleton.getMinstance(context).addRequestQueuex(jsonArrayRequest);
    }

    /**
     * Every print mode first sends the UpdateInvoice request for this invoice. Only a "true" row
     * goes on to print, and any other result shows the server's message in an error dialog
     * instead.
     */
    public void PrintInvoices(final String Trno, final String Trty, PrintType printType) {
        String url = ApiUrl.UpdateInvoice(mainFunction.GetCurrntApiUrl(context));
        url += "TrNo=" + Trno + "&userId=" + mainFunction.GetCurrntUser(context) + "&loc=" + mainFunction.GetLoc(context) + "&Trty=" +
                Trty + "&company=" + mainFunction.GetCurrntCompany(context);
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());
                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject jsonObject = response.getJSONObject(i);
                        String result = jsonObject.getString("result");
                        if (result.equals("true")) {
                            // The four checks are independent ifs on the one printType value, so
                            // exactly one branch runs for each true row.
                            if (printType == PrintType.browserReport) {
                                Intent intent = new Intent(context, WebViewReportInvoice.class);
                                intent.putExtra("Trno", Trno);
                                intent.putExtra("Loc", mainFunction.GetLoc(context));
                                intent.putExtra("Trty", Trty);
                                intent.putExtra("Pdf", false);
                                context.startActivity(intent);
                            }

                            // The PDF mode builds the export URL on a fixed base address rather
                            // than the current API URL. It opens that URL with ACTION_VIEW, so
                            // another app installed on the device handles it.
                            if (printType == PrintType.pdf) {
                                String url = ApiUrl.ExportReport("http://203.0.113.10:10/az/");
                                url += "trno=" + Trno + "&userId=" + mainFunction.GetCurrntUser(context) + "&trty=" + Trty + "&loc=" + mainFunction.GetLoc(context) + "&company=" + mainFunction.GetCurrntCompany(context);
                                Uri uri = Uri.parse(url);
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(viewIntent);
                            }
                            // The text modes make a second request through PrintInvoiceAsText,
                            // after the update request has already succeeded.
                            if (printType == PrintType.txt) {
                                PrintInvoiceAsText(Trno, Trty, "_AR");
                            }
                            if (printType == PrintType.txtEn) {
                                PrintInvoiceAsText(Trno, Trty, "_EN");

                            }
                        } else {
                            // This dialog cannot be cancelled, so the user must confirm it to
                            // dismiss it.
                            SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                            mSweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#FFD75544"));
                            mSweetAlertDialog.setTitleText(jsonObject.getString("message"));
                            mSweetAlertDialog.setCancelable(false);
                            mSweetAlertDialog.setConfirmText("موافق");
                            mSweetAlertDialog.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());

            }
        });
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MySingleton.getMinstance(context).addRequestQueuex(jsonArrayRequest);
    }

    /**
     * Deletes one invoice on the server. The row at position is removed only after a "true"
     * result.
     */
    public void DeleteInvoices(final String Trno, final String Trty, final int position) {
        // The progress dialog is closed on a true result, a false result, a malformed row and a
        // network error. An empty array leaves it open.
        final ProgressDialog dialog = ProgressDialog.show(context, "حذف فاتورة", "جارى حذف الفاتورة", true);
        String url =
                ApiUrl.DeleteInvoices(mainFunction.GetCurrntApiUrl(context));
        url += "TR_NO=" + Trno + "&userId=" +
                mainFunction.GetCurrntUser(context) + "&loc=" + mainFunction.GetLoc(context) + "&TR_TY=" +
                Trty + "&company=" + mainFunction.GetCurrntCompany(context);

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());
                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject jsonObject = response.getJSONObject(i);
                        String result = jsonObject.getString("result");
                        if (result.equals("true")) {
                            Toast.makeText(context, "تم الحذف بنجاح", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            // For example, deleting position 2 of five rows makes the former rows
                            // 3 and 4 become 2 and 3. The full refresh that follows rebinds them
                            // so that their listeners use those new positions.
                            data.remove(position);
                            notifyItemRemoved(position);
                            notifyDataSetChanged();

                        } else {
                            SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                            mSweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                            mSweetAlertDialog.setTitleText(jsonObject.getString("message"));
                            mSweetAlertDialog.setCancelable(true);
                            mSweetAlertDialog.setConfirmText(context.getString(R.string.ok));
                            mSweetAlertDialog.show();
                            dialog.dismiss();
                            mSweetAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(context.getResources().getColor(R.color.Overcolor));
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(context, "لم يتم حذف الفاتورة", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                dialog.dismiss();
                Toast.makeText(context, "لم يتم حذف الفاتورة", Toast.LENGTH_SHORT).show();
            }
        });
        // With no retries, a delete that times out is not repeated. The error listener closes the
        // progress dialog and says the delete failed.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MySingleton.getMinstance(context).addRequestQueuex(jsonArrayRequest);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Print modes that PrintInvoices can follow after a successful update: a PDF opened by URL,
     * Arabic text, English text, or the in-app web report.
     */
    private enum PrintType{
        pdf,txt,txtEn,browserReport
    }

    /**
     * Inner class, so each holder reads the adapter's context and mainFunction when it is built.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView FromMobileNm;
        LinearLayout LayoutSumNm;
        TextView SumNm, TR_NO, TR_TY, TR_DT, TOTAL, accnm, rmrk, viewaztrd, Print, edit, Rep, EnglishPrint, txt, RturnedText,delete;
        LinearLayout PrintedLayout,LayoutRturnedText;

        public ViewHolder(View view) {
            super(view);
            FromMobileNm = (TextView) view.findViewById(R.id.FromMobileNm);
            TR_NO = (TextView) view.findViewById(R.id.TR_NO);
            TR_TY = (TextView) view.findViewById(R.id.TR_TY);
            RturnedText = (TextView) view.findViewById(R.id.RturnedText);
            LayoutRturnedText = (LinearLayout) view.findViewById(R.id.LayoutRturnedText);
            TR_DT = (TextView) view.findViewById(R.id.TR_DT);
            TOTAL = (TextView) view.findViewById(R.id.TOTAL);
            accnm = (TextView) view.findViewById(R.id.accnm);
            SumNm = (TextView) view.findViewById(R.id.SumNm);
            rmrk = (TextView) view.findViewById(R.id.rmrk);
            PrintedLayout = (LinearLayout) view.findViewById(R.id.PrintedLayout);
            LayoutSumNm = (LinearLayout) view.findViewById(R.id.LayoutSumNm);
            viewaztrd = (TextView) view.findViewById(R.id.View);
            Print = (TextView) view.findViewById(R.id.Print);
            Rep = (TextView) view.findViewById(R.id.Rep);
            txt = (TextView) view.findViewById(R.id.txt);
            edit = (TextView) view.findViewById(R.id.edit);
            EnglishPrint = (TextView) view.findViewById(R.id.EnglishPrint);
            delete = (TextView) view.findViewById(R.id.delete);
            // The summary-name row is shown only for three company constants. This is decided once
            // per holder at creation, not on each bind, so it follows the company that is current
            // when the holder is built.
            if (mainFunction.GetCurrntCompany(context).toUpperCase().equals(MainFunction.CompanyEnum.SOBHAN.toString()) ||
                    mainFunction.GetCurrntCompany(context).toUpperCase().equals(MainFunction.CompanyEnum.WARA.toString()) ||
                    mainFunction.GetCurrntCompany(context).toUpperCase().equals(MainFunction.CompanyEnum.NAIF.toString())) {
                LayoutSumNm.setVisibility(View.VISIBLE);
            } else {
                LayoutSumNm.setVisibility(View.GONE);

            }
        }

    }
}
