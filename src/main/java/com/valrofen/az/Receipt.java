/*
 * Builds and saves a receipt header. The user picks a receipt type from a resource array and a
 * cash account loaded from the server, plus a check number and bank when the type code is "1".
 * Save validates the form and sends it as a GET request, and the server's reply supplies the
 * receipt number. A successful save sets the shared IsSaved flag and locks the type. It also swaps
 * the save button for new, distribution, print and delete buttons. Distribution opens Receipt_D
 * for the saved number and type, and on return the detail fragment and the total are reloaded. The
 * static type and account codes are written by the spinner listeners and read by every request
 * builder.
 */
package com.valrofen.az;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Receipt extends AppCompatActivity {

    Spinner spinner_ReciptType;
    ArrayList<String> ITMES_reciptType = new ArrayList<>();
    /**
     * Code part of the selected receipt type, the text before the first "-"; an item "1-x" gives
     * "1". It is sent as TR_TY or trTy and decides whether check and bank fields are required.
     */
    public static String SPN_ITMES_reciptType = "";


    Spinner spinner_CshType;
    /**
     * Filled once the server answers with "acc_no-acc_nm_ar" entries, with a prompt entry inserted
     * at index 0.
     */
    ArrayList<String> ITMES_cshType = new ArrayList<>();
    /**
     * acc_no of the selected cash account, sent as cshCd. While the prompt is selected it holds
     * the prompt text, but Save rejects position 0 before this value is used.
     */
    public static String SPN_ITMES_cshType = "";


    /**
     * Static, so the network callbacks and newh() reach the views of the latest Receipt. TR_NO
     * shows the server-assigned number after a save, and total is filled by FillTotal.
     */
    static TextView TR_NO, trdt, total;
    EditText checkno, bank;

    /**
     * Visibility follows the save state: before a save only save shows, and after it the other
     * four show.
     */
    TextView save, newh, print, amountDistribution, delete;

    /**
     * Shown by SaveHeader and dismissed by its response or error handler.
     */
    ProgressDialog progressDialog;

    Typeface tf;
    /**
     * Shown by DeleteReceipt and dismissed by its response or error handler.
     */
    ProgressDialog dialog;

    /**
     * Rebuilt in each onCreate; supplies the API base URL and company value that every request URL
     * embeds.
     */
    private static MainFunction mainFunction;
    LinearLayout layoutreciptType, layoutcshType;
    detail_receipt_fragment detail_receipt_fragment_2;
    /**
     * Static and shared by every Receipt; onCreate and newh() set it back to false, and a
     * successful save sets it to true.
     */
    public static Boolean IsSaved = false;
    /**
     * Request code for the Receipt_D launch in the distribution handler.
     */
    final int ACTIVITY_RESULT = 3000;

    /**
     * Shown only while the selected type code is "1", matching the extra checks in Save.
     */
    LinearLayout checklayout, banklayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt);

        // Must be set before FillCshType, which builds its URL from it at the end of onCreate.
        mainFunction = new MainFunction();
        // IsSaved is static and keeps its value across activity instances, so each new form starts
        // unsaved.
        IsSaved = false;
        layoutreciptType = findViewById(R.id.layoutreciptType);
        layoutcshType = findViewById(R.id.layoutcshType);

        mainFunction.FixLayout(this, layoutreciptType);
        mainFunction.FixLayout(this, layoutcshType);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        detail_receipt_fragment_2 = new detail_receipt_fragment();
        amountDistribution = findViewById(R.id.amountDistribution);
        amountDistribution.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Receipt_D needs a server-assigned TR_NO, which exists only after SaveHeader
                // succeeds.
                if (IsSaved == false)
                {
                    SweetAlertDialog pDialog = new SweetAlertDialog(Receipt.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                    pDialog.setTitleText("يجب الحفظ أولاً لتوزيع المبلغ");
                    pDialog.setCancelable(true);
                    pDialog.setConfirmText(getString(R.string.ok));
                    pDialog.show();
                }
                else
                {
                    Intent intent = new Intent(Receipt.this, Receipt_D.class);
                    // Passes the saved number and the type code, such as "1", rather than the
                    // spinner's full text.
                    intent.putExtra("Trno", TR_NO.getText().toString());
                    intent.putExtra("Trty",SPN_ITMES_reciptType);

                    // When Receipt_D returns, onActivityResult reloads the detail fragment and the
                    // total.
                    startActivityForResult(intent, ACTIVITY_RESULT);
                }
            }
        });
        total = findViewById(R.id.total);
        newh = findViewById(R.id.newh);
        newh.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                newh();
            }
        });

        save = findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The button is hidden after a save, and this check also blocks a second header
                // insert if it is clicked again.
                if (IsSaved == false)
                {
                    Save();
                }

            }
        });

        print = findViewById(R.id.print);

        print.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Both branches only show a toast; nothing is printed here.
                if (IsSaved == false)
                {
                    Toast.makeText(Receipt.this, "يجب الحفظ أولاً قبل طباعة السند", Toast.LENGTH_SHORT).show();

                }
                else
                {
                    Toast.makeText(Receipt.this, " عفواً,الطباعة ليست متاحة حالياً", Toast.LENGTH_SHORT).show();
                }
            }
        });

        delete = findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compares against the placeholder text that newh() writes into TR_NO; after a
                // save TR_NO holds the server number, so the request is sent.
                if (TR_NO.getText().toString().equals("سيتم إنشاء الرقم تلقائيا"))
                    Toast.makeText(Receipt.this, "لايوجد مستند تم حفظة لمسحة", Toast.LENGTH_SHORT).show();
                else
                    DeleteReceipt(getApplicationContext(), TR_NO.getText().toString());
            }
        });

        // Loaded before FillReceiptType and FillCshType, whose adapters apply it to every spinner
        // row.
        tf = Typeface.createFromAsset(getAssets(), "fonts/cairounbold.ttf");
        checklayout = findViewById(R.id.checklayout);
        banklayout = findViewById(R.id.banklayout);

        // Hidden until the type listener sees code "1".
        checklayout.setVisibility(View.GONE);
        banklayout.setVisibility(View.GONE);

        spinner_ReciptType = findViewById(R.id.reciptType);
        spinner_CshType = findViewById(R.id.cshType);

        TR_NO = findViewById(R.id.TR_NO);
        /**
         * get current date
         **/
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // The date is only displayed as day-month-year; SaveHeader does not send it.
        Date date = new Date();
        String date0 = dateFormat.format(date);
        trdt = findViewById(R.id.trdt);
        trdt.setText(date0);

        checkno = findViewById(R.id.checkno);
        bank = findViewById(R.id.bank);

        // Initial unsaved state, the same one that newh() restores.
        save.setVisibility(View.VISIBLE);
        newh.setVisibility(View.GONE);
        amountDistribution.setVisibility(View.GONE);
        print.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);

        // FillReceiptType loads the receipt types from resources at once; FillCshType fills its
        // spinner only when the server responds.
        FillReceiptType();
        // Its listener is attached at once, but the spinner only gets items when the request
        // succeeds; on error it stays empty and Save cannot pass the account check.
        FillCshType();
    }

    /**
     * Returns the form to the unsaved state after a delete or the new button: it restores the
     * buttons and clears the inputs and total. It also unlocks the type spinner and resets the
     * detail grid.
     */
    private void newh()
    {
        save.setVisibility(View.VISIBLE);
        newh.setVisibility(View.GONE);
        amountDistribution.setVisibility(View.GONE);
        print.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);

        total.setText("0");

        // Position 0 makes Save reject the form until a type and an account are chosen again.
        spinner_CshType.setSelection(0);
        spinner_ReciptType.setSelection(0);

        bank.getText().clear();
        checkno.getText().clear();

        // The delete handler tests for exactly this text to tell an unsaved form.
        TR_NO.setText("سيتم إنشاء الرقم تلقائيا");
        IsSaved = false;
        // Undoes the lock set after a successful save.
        spinner_ReciptType.setEnabled(true);

        // Called with "-1" for both number and type in place of the cleared receipt.
        detail_receipt_fragment.fillgrid(Receipt.this, "-1", "-1");
    }

    /**
     * Writes the current number and type code into the fragment class's static fields, then
     * replaces whatever is in fram2 with a new fragment. commit() schedules the replacement, so it
     * takes effect later on the main thread.
     */
    public void fillDetailFragment()
    {
        detail_receipt_fragment detailFragment = new detail_receipt_fragment();
        detail_receipt_fragment.TR_NO = TR_NO.getText().toString();
        detail_receipt_fragment.TR_TY = SPN_ITMES_reciptType;

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fram2, detailFragment);
        fragmentTransaction.commit();
    }

    private void deleteReceipt()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
        builder.setTitle("تأكيد");
        builder.setMessage("هل تريد حذف السند؟");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Method for DeleteReceipt
     **/
    public void DeleteReceipt(final Context context, String trno)
    {
        // This dialog is dismissed when the response or an error arrives.
        dialog = ProgressDialog.show(Receipt.this, "سند قبض",
                "جارى حذف سند القبض", true);
        // Get a RequestQueue
        RequestQueue queue = Volley.newRequestQueue(context);
        // Initialize a new JsonArrayRequest instance
        String url = ApiUrl.DeleteReceipt(mainFunction.GetCurrntApiUrl(context)) + "TR_NO=" + trno + "&TR_TY=" + SPN_ITMES_reciptType + "&company=" + mainFunction.GetCurrntCompany(Receipt.this);

        // The callbacks run on the main thread, so they can touch views and call newh() directly.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                // Process the JSON
                Log.d("Response", response.toString());
                // Dismissed before parsing so the dialog closes even if the JSON is malformed.
                dialog.dismiss();
                for (int i = 0; i < response.length(); ++i)
                {
                    try
                    {
                        // Get current json object
                        JSONObject obj = response.getJSONObject(i);
                        int result = obj.getInt("result");

                        // Only result 1 counts as deleted and resets the form; any other value
                        // leaves the saved form as it is. A missing key throws JSONException,
                        // which is caught and printed.
                        if (result == 1)
                        {
                            Toast.makeText(context, "تم الحذف بنجاح", Toast.LENGTH_SHORT).show();
                            newh();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Do something when error occurred
                Log.d("Error.Response", error.toString());
                // On a network or server error the form stays in its saved state and the user can
                // try again.
                dialog.dismiss();
            }
        }
        );

        // Add JsonArrayRequest to the RequestQueue
        queue.add(jsonArrayRequest);
    }

    /**
     * Method for FillTotal
     **/
    public void FillTotal(String trno)
    {
        // Fetches the receipt total from the server and shows it in the total view.
        RequestQueue queue = Volley.newRequestQueue(Receipt.this);

        // Initialize a new JsonArrayRequest instance

        String url = ApiUrl.GetTotalReceipt(mainFunction.GetCurrntApiUrl(Receipt.this)) + "TR_NO=" + trno + "&company=" + mainFunction.GetCurrntCompany(Receipt.this);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                // Process the JSON
                Log.d("Response", response.toString());
                for (int i = 0; i < response.length(); ++i)
                {
                    try
                    {
                        // Get current json object
                        JSONObject obj = response.getJSONObject(i);
                        // Each element overwrites the view, so the last one wins;
                        // [{"total":"150"}] shows "150", and an empty array leaves the old value.
                        total.setText(obj.getString("total"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Do something when error occurred
                Log.d("Error.Response", error.toString());
            }
        }
        );

        // Add JsonArrayRequest to the RequestQueue
        queue.add(jsonArrayRequest);
    }

    /**
     * Checks run in order: type, cash account, check number, bank. The first that fails shows a
     * warning and stops, and only a form passing all four reaches SaveHeader.
     */
    private void Save()
    {
        // Trimmed, so input of only spaces counts as empty.
        String chekno = checkno.getText().toString().trim();
        String bnk = bank.getText().toString().trim();

        // Position 0 is the first resource item, treated as "no type chosen".
        if (spinner_ReciptType.getSelectedItemPosition() == 0)
        {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
            pDialog.setTitleText("يجب  إختيار نوع السند");
            pDialog.setCancelable(true);
            pDialog.setConfirmText(getString(R.string.ok));
            pDialog.show();
        }
        else if (spinner_CshType.getSelectedItemPosition() == 0)
        {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
            pDialog.setTitleText("يجب  إختيار الخزينة");
            pDialog.setCancelable(true);
            pDialog.setConfirmText(getString(R.string.ok));
            pDialog.show();
        }
        else if (SPN_ITMES_reciptType.equals("1") && chekno.equals(""))
        {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
            pDialog.setTitleText("يجب  إدخال رقم الشيك ");
            pDialog.setCancelable(true);
            pDialog.setConfirmText(getString(R.string.ok));
            pDialog.show();
        }
        else if (SPN_ITMES_reciptType.equals("1") && bnk.equals(""))
        {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
            pDialog.setTitleText("يجب  إدخال البنك ");
            pDialog.setCancelable(true);
            pDialog.setConfirmText(getString(R.string.ok));
            pDialog.show();
        }
        else
        {
            // "AZ" is always sent as the header description.
            SaveHeader(SPN_ITMES_cshType, "AZ", chekno, bnk);
        }
    }
    /** Method for  Save Header**/

    private void SaveHeader(String cshType, String hdscrAr, String chekno, String bnk)
    {

        // The spinner typeface is applied to the whole progress message.
        SpannableStringBuilder SS = new SpannableStringBuilder("جارى حفظ سند القبض");
        SS.setSpan(tf, 0, SS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Not cancelable: leaving it with Back while the request is pending would let save send
        // a second header; the response or an error closes it.
        progressDialog = ProgressDialog.show(Receipt.this, "سند قبض", SS, true, false);

        // Get a RequestQueue
        RequestQueue queue = Volley.newRequestQueue(Receipt.this);
        // Initialize a new JsonArrayRequest instance

        // The typed bank and check number are encoded so they cannot add or alter query parameters.
        String url = ApiUrl.InsertAZACCTRH(mainFunction.GetCurrntApiUrl(Receipt.this)) + "trTy=" + SPN_ITMES_reciptType + "&cshCd=" + cshType + "&hdscrAr=" +
                hdscrAr + "&chkbnk=" + Uri.encode(bnk) + "&chkno=" + Uri.encode(chekno) + "&company=" + mainFunction.GetCurrntCompany(Receipt.this);

        // A JSON array reply is expected; result 1 with a tr_no marks success.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                // Process the JSON
                Log.d("Response", response.toString());
                for (int i = 0; i < response.length(); ++i)
                {
                    try
                    {
                        // Get current json object
                        JSONObject obj = response.getJSONObject(i);
                        int result = obj.getInt("result");
                        if (result == 1)
                        {
                            // TR_NO is set before IsSaved, so distribution, delete and FillTotal
                            // use the new number.
                            TR_NO.setText(obj.getString("tr_no"));
                            progressDialog.dismiss();
                            SweetAlertDialog pDialog = new SweetAlertDialog(Receipt.this, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#27AE60"));
                            pDialog.setTitleText("تم الحفظ بنجاح");
                            pDialog.setCancelable(true);
                            pDialog.setConfirmText(getString(R.string.ok));
                            pDialog.show();

                            // Hiding save, along with the IsSaved check in its click handler,
                            // stops a second header insert for the same form. The type stays
                            // fixed until newh(): delete and distribution send it with TR_NO.
                            IsSaved = true;
                            // The type stays fixed until newh(), because delete and distribution
                            // send it together with TR_NO.
                            spinner_ReciptType.setEnabled(false);
                            save.setVisibility(View.GONE);
                            newh.setVisibility(View.VISIBLE);
                            amountDistribution.setVisibility(View.VISIBLE);
                            print.setVisibility(View.VISIBLE);
                            delete.setVisibility(View.VISIBLE);

                        }
                        else
                        {
                            // Any other result value shows an error and leaves the form editable
                            // for another save.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Receipt.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                            pDialog.setTitleText("حدث خطأ أثناء الحفظ");
                            pDialog.setCancelable(true);
                            pDialog.setConfirmText(getString(R.string.ok));
                            pDialog.show();
                            progressDialog.dismiss();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Do something when error occurred
                Log.d("Error.Response", error.toString());
                // On error only the dialog closes; IsSaved stays false, so save can be pressed
                // again.
                progressDialog.dismiss();
            }
        }
        );

        // Add JsonArrayRequest to the RequestQueue
        queue.add(jsonArrayRequest);
    }

    /**
     * Fills the type spinner synchronously from a string array resource and attaches the listener
     * that derives the type code.
     */
    private void FillReceiptType()
    {
        String[] items = getResources().getStringArray(R.array.ReciptType);
        // Arrays.asList gives a fixed-size list backed by the resource array.
        List<String> receiptTypes = Arrays.asList(items);

        ArrayAdapter<String> DataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                receiptTypes)
        {

            // Applies the shared typeface and 12sp text to the closed spinner's row.
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getView(position, convertView, parent);

                ((TextView) v).setTypeface(tf);
                ((TextView) v).setTextSize(12);

                return v;
            }

            // Builds drop-down rows through getView, so they get the same typeface and size as the
            // closed spinner.
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getView(position, convertView, parent);

                ((TextView) v).setTypeface(tf);
                ((TextView) v).setTextSize(12);
                return v;
            }
        };
        // Setting the adapter leads to an initial selection callback, which sets the type code and
        // check-field visibility before any user action.
        spinner_ReciptType.setAdapter(DataAdapter);

        spinner_ReciptType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Static and read by Save, SaveHeader, DeleteReceipt, fillDetailFragment and the
                // distribution intent, so it must be updated here before any of those run.
                SPN_ITMES_reciptType = spinner_ReciptType.getSelectedItem().toString();

                // Keeps the text before the first "-": "1-x" gives "1", and an item without "-"
                // keeps its whole text.
                SPN_ITMES_reciptType = SPN_ITMES_reciptType.split("-")[0];

                // Shows the check and bank fields only for type "1", the same condition Save uses
                // to require them.
                if (!SPN_ITMES_reciptType.equals("1"))
                {
                    checklayout.setVisibility(View.GONE);
                    banklayout.setVisibility(View.GONE);
                }
                else
                {
                    checklayout.setVisibility(View.VISIBLE);
                    banklayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

    }
    /** Method for Fill CshType**/

    public void FillCshType()
    {
        // Get a RequestQueue
        RequestQueue queue = Volley.newRequestQueue(Receipt.this);

        /** Initialize a new JsonArrayRequest instance**/
        String url = ApiUrl.GetCshType(mainFunction.GetCurrntApiUrl(Receipt.this)) + "company=" + mainFunction.GetCurrntCompany(Receipt.this);

        // Runs asynchronously; the items and adapter are only set in the success callback.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {

                Log.d("Response", response.toString());
                for (int i = 0; i < response.length(); ++i)
                {
                    try
                    {
                        // Get current json object
                        JSONObject obj = response.getJSONObject(i);
                        // Builds "acc_no-acc_nm_ar", for example "1010-name", and the listener
                        // later splits out "1010". An element missing either key is skipped after
                        // its exception is printed.
                        ITMES_cshType.add(obj.getString("acc_no") + "-" + obj.getString("acc_nm_ar"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }


                // Inserted after the loop so the prompt is always at index 0, whatever the
                // server's order; Save's position-0 check depends on this.
                ITMES_cshType.add(0, "إختر الخزينة");
                spinner_CshType.setAdapter(new ArrayAdapter<String>(Receipt.this, android.R.layout.simple_list_item_1, ITMES_cshType)
                {
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        View v = super.getView(position, convertView, parent);

                        ((TextView) v).setTypeface(tf);
                        ((TextView) v).setTextSize(12);

                        return v;
                    }

                    public View getDropDownView(int position, View convertView, ViewGroup parent)
                    {
                        // Builds drop-down rows through getView, like the type spinner, so they
                        // share its font and size.
                        View v = super.getView(position, convertView, parent);

                        ((TextView) v).setTypeface(tf);
                        ((TextView) v).setTextSize(12);
                        return v;
                    }
                });
                // Starts on the prompt, so the user must choose an account before saving.
                spinner_CshType.setSelection(0);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Do something when error occurred
                Log.d("Error.Response", error.toString());
            }
        }
        );

        // Add JsonArrayRequest to the RequestQueue
        queue.add(jsonArrayRequest);

        // Registered at once, before the server answers; it first fires once the adapter is set.
        spinner_CshType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                SPN_ITMES_cshType = spinner_CshType.getSelectedItem().toString();

                // Keeps the text before the first "-", so "1010-name" gives "1010".
                SPN_ITMES_cshType = SPN_ITMES_cshType.split("-")[0];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Reloads after returning from Receipt_D, the only activity this class starts for a result. It
     * does not look at the request code, the result code or the returned data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        fillDetailFragment();
        // Uses the server number in TR_NO, so the total reflects any distribution made in
        // Receipt_D.
        FillTotal(TR_NO.getText().toString());


    }

}
