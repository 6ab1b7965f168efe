/*
 * Drives one screen for creating, loading, printing and deleting a header record, keeping it in
 * step with a remote server through Volley GET requests whose parameters sit in the query string.
 * onCreate wires the buttons, starts a location poll and, when the launching intent carries a
 * "Trno" extra, loads that record into a read-mostly state; otherwise it shows a blank form where
 * only saving is possible. Saving returns a server number that becomes Trno, and a non-empty Trno
 * is what unlocks adding items, printing and deleting. The chosen client, type and sum codes live
 * in static SPN_ITMES_* fields that every request reads, and the bundle and Trno fields decide
 * which of the new-record or loaded-record paths each callback takes.
 */
package com.valrofen.az;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrofen.az.Items.DefaultSpinnerData;
import com.valrofen.az.PrintArabic.PrintArabicActivity;
import com.valrofen.az.Spinner.KeyPairBoolData;
import com.valrofen.az.Spinner.SingleSpinnerSearch;
import com.valrofen.az.Spinner.SingleSpinnerSearchPage;
import com.valrofen.az.Spinner.SpinnerListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so the activity itself is the listener that requestLocation
 * registers and that onLocationChanged and onDestroy unregister.
 */
public class AztrhInvioce extends AppCompatActivity implements LocationListener {
    /**
     * First location poll runs at once; later ones are spaced by HANDLER_DELAY. Both values are
     * used in onCreate and again in onRequestPermissionsResult.
     */
    private static final int START_HANDLER_DELAY = 0;
    private static final int HANDLER_DELAY = 1000 * 60; // 60 sec
    //GPS
    // The minimum distance to change Update
    private static final int GPS_DISTANCE = 1000; // meters
    // The minimum time between updates in milliseconds
    private static final int GPS_TIME_INTERVAL = 1000 * 60; // minute
    /**
     * Taken from the system in onCreate; requestLocation fetches it again if it is still null when
     * the poll runs.
     */
    LocationManager locationManager;
    /**
     * Request codes for the items screen and the web report; onActivityResult does not check which
     * one came back and refreshes the fragment and totals either way.
     */
    final int ITEMS_RESULT = 3000;
    final int REPORT_RESULT = 3001;

    static Bitmap bitmaps;
    Context context = this;

    ProgressDialog progressDialog;
    /**
     * Static, so the values survive across instances of this activity in the same process; a new
     * instance starts with whatever the last one left. SPN_ITMES_TrtyType and SPN_ITMES_SUM hold
     * only the code part before "-", and SPN_ITMES_client holds the account number.
     */
    public static String SPN_ITMES_client = "", SPN_ITMES_TrtyType = "", SPN_ITMES_SUM = "", clientName = "";
    /**
     * Backing lists for the type and sum spinners; each entry is built as "code-name", and the
     * selection listeners split it back on "-".
     */
    ArrayList<String> ITMES_TrtyType = new ArrayList<>(), ITMES_SUM = new ArrayList<>();
    SingleSpinnerSearchPage clientSpinner;
    /**
     * Passed by reference to clientSpinner.setItems, so entries added later by readJSONGetClient
     * show up after the shared adapter is notified.
     */
    private ArrayList<KeyPairBoolData> arrayListClient = new ArrayList<>();
    TextView TrtyTypeText, SumcdText, ClientText, RmrkText ,headerTitle,Rep,Refresh;
    EditText RturnedText;
    /**
     * Static so the FillTotal callback can reach them without an instance; each onCreate reassigns
     * them to the newest screen's views.
     */
    static TextView total, totalDisc, trdt, TR_NO;
    Spinner spinner_TrtyType, sumcdSpinner;
    SweetAlertDialog pDialog;
    TextView save, newh, print, PrintEn,delete, txt, AddItem ;
    Typeface tf;
    LinearLayout layoutRmrkText,layoutRturnedText,PrintLayout,IsPrintedLayout,layoutclientSpinner,layoutTrtyType,layoutsumcdSpinner,layoutsumcdSpinnerFull;
    RelativeLayout main;
    /**
     * Both location permissions are requested together on API 23 and above; requestLocation
     * requires both to be granted.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
    static final int PERMISSION_ALL = 1;
    detail_Aztrd_fragment fragment;
    detail_receipt_fragment detail_receipt_fragment;
    /**
     * The launching intent's extras, null when the screen was started without any. Fill_Trty,
     * FillSumCd and the save confirmation use bundle == null to pick the new-record behaviour.
     */
    Bundle bundle;
    String Loc, TrDt;
    /**
     * Empty means nothing is saved yet. It is set from the "Trno" extra or from a save response
     * and cleared by newh, and it gates OpenItems, the three print buttons and the check in
     * onBackPressed.
     */
    String Trno = "";
    MainFunction mainFunction = new MainFunction();
    /**
     * True after a record is loaded or saved, false for a fresh form.
     */
    boolean IsSaved =true;
    boolean FromBranch=false;
    /**
     * Defaults to 102 and is replaced by a non-zero "TRDS" extra. It is sent to the type request,
     * and the value 5 both shows the return-number field and makes it required in Save.
     */
    int trds = 102;
    /**
     * Set by CheckInvoiceSize once the server does not answer "false"; onBackPressed then lets the
     * back press through instead of checking again.
     */
    boolean AllowToExsit = false ;
    String Trty;
    DefaultSpinnerData defaultSpinnerData ;
    /**
     * Last fix received; onLocationChanged only passes them on when both are non-zero.
     */
    double Longitude = 0, Latitude = 0;
    /**
     * Created during field setup on the main thread, so the polling Runnable and its
     * requestLocation calls run on the UI thread.
     */
    final Handler handler = new Handler();
    /**
     * Chooses what PrintInvoices does once the server accepts the print: pdf opens an export URL
     * in an external viewer, txt and txtEn fetch printable text with "_AR" or "_EN", and any other
     * value opens WebViewReportInvoice.
     */
    private enum PrintType{
        pdf,
        txt,
        txtEn,
        browserReport,
    }
    /**
     * Builds the screen in a fixed order: views and listeners first, then the blank-form state,
     * then the client and sum lists, then the loaded-record state from extras, and Fill_Trty last,
     * so its callback already sees bundle and trds.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_h);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The answer arrives in onRequestPermissionsResult, which restarts the location poll if
        // permission was granted; below API 23 the permissions come from installation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            requestPermissions(  PERMISSIONS,PERMISSION_ALL);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Location polling starts at once (0 ms) and repeats every 60000 ms. Each run registers
        // the listener again, and onLocationChanged removes it after the first fix, so there is at
        // most one fix per minute. onDestroy stops the polling.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLocation();
                handler.postDelayed(this, HANDLER_DELAY);
            }
        }, START_HANDLER_DELAY);

        mainFunction = new MainFunction();
        mainFunction.AddOnLineUsers(this);
        mainFunction.FixedLanguage(this);
        main = (RelativeLayout)findViewById(R.id.main);
        PrintLayout = (LinearLayout)findViewById(R.id.PrintLayout);

        RturnedText = (EditText)findViewById(R.id.RturnedText);
        fragment = new detail_Aztrd_fragment();
        TrtyTypeText = (TextView)findViewById(R.id.TrtyTypeText);
        layoutRmrkText = (LinearLayout)findViewById(R.id.layoutRmrkText);
        RmrkText = (TextView)findViewById(R.id.RmrkText);
        SumcdText = (TextView)findViewById(R.id.SumcdText);
        ClientText = (TextView)findViewById(R.id.ClientText);
        Rep = (TextView)findViewById(R.id.Rep);
        Rep.setText(mainFunction.GetCurrntUser(context));
        headerTitle = (TextView)findViewById(R.id.headerTitle);
        layoutclientSpinner =(LinearLayout) findViewById(R.id.layoutclientSpinner);
        layoutTrtyType =(LinearLayout) findViewById(R.id.layoutTrtyType);
        IsPrintedLayout =(LinearLayout) findViewById(R.id.IsPrintedLayout);
        layoutsumcdSpinner =(LinearLayout) findViewById(R.id.layoutsumcdSpinner);
        layoutsumcdSpinnerFull =(LinearLayout) findViewById(R.id.layoutsumcdSpinnerFull);
        layoutRturnedText = (LinearLayout)findViewById(R.id.layoutRturnedText);
        // The return-number row stays hidden unless trds turns out to be 5 below.
        layoutRturnedText.setVisibility(View.GONE);
        IsSaved = false;
        mainFunction.FixLayout(this,layoutclientSpinner);
        mainFunction.FixLayout(this,layoutTrtyType);
        mainFunction.FixLayout(this,layoutsumcdSpinner);

        // The stored company is uppercased before comparing with the enum names, so its case does
        // not matter. Three codes hide the remarks row and show the sum-code row; every other
        // company gets the opposite.
        if (mainFunction.GetCurrntCompany(this).toUpperCase().equals(MainFunction.CompanyEnum.SOBHAN.toString())
                || mainFunction.GetCurrntCompany(this).toUpperCase().equals(MainFunction.CompanyEnum.WARA.toString())
                || mainFunction.GetCurrntCompany(this).toUpperCase().equals(MainFunction.CompanyEnum.NAIF.toString())) {
            layoutRmrkText.setVisibility(View.GONE);
            layoutsumcdSpinnerFull.setVisibility(View.VISIBLE);
        } else {
            layoutRmrkText.setVisibility(View.VISIBLE);
            layoutsumcdSpinnerFull.setVisibility(View.GONE);
        }
        detail_receipt_fragment = new detail_receipt_fragment();

        AddItem = (TextView) findViewById(R.id.addItems);
        // OpenItems itself refuses and warns while Trno is empty, so the button can stay wired
        // even on a blank form.
        AddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenItems();
            }
        });
        total = (TextView) findViewById(R.id.total);
        totalDisc = (TextView) findViewById(R.id.totalDisc);

        newh = (TextView) findViewById(R.id.newh);
        newh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newh();
            }
        });
        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Save();
            }
        });
        save.setEnabled(true);
        Refresh = (TextView) findViewById(R.id.Refresh);
        Refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilds the detail fragment and asks again for the totals using the current
                // Trno and type; both calls only queue work and return at once.
                fillavlbl_fragment(Trno, SPN_ITMES_TrtyType, context);
                FillTotal(Trno, SPN_ITMES_TrtyType, context);

            }
        });
        PrintEn = (TextView) findViewById(R.id.PrintEn);
        PrintEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing needs a server number; without one a warning dialog and a toast with
                // the same text are shown and nothing is sent.
                if (Trno.equals("")) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(AztrhInvioce.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                    pDialog.setTitleText("يجب الحفظ أولاً قبل طباعة الفاتورة");
                    pDialog.setCancelable(true);
                    pDialog.setConfirmText(getString(R.string.ok));
                    pDialog.show();
                    pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
                    Toast.makeText(AztrhInvioce.this, "يجب الحفظ أولاً قبل طباعة الفاتورة", Toast.LENGTH_SHORT).show();
                } else {
                    // TR_NO shows the same number as Trno after a load or save. The three print
                    // buttons differ only in the PrintType they pass.
                    PrintInvoices(TR_NO.getText().toString(),PrintType.txtEn);
                }
            }
        });
        txt = (TextView) findViewById(R.id.txt);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Trno.equals("")) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(AztrhInvioce.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                    pDialog.setTitleText("يجب الحفظ أولاً قبل طباعة الفاتورة");
                    pDialog.setCancelable(true);
                    pDialog.setConfirmText(getString(R.string.ok));
                    pDialog.show();
                    pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
                    Toast.makeText(AztrhInvioce.this, "يجب الحفظ أولاً قبل طباعة الفاتورة", Toast.LENGTH_SHORT).show();
                } else {
                    PrintInvoices(TR_NO.getText().toString(),PrintType.txt);
                }
            }
        });

        print = (TextView) findViewById(R.id.print);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Trno.equals("")) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(AztrhInvioce.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                    pDialog.setTitleText("يجب الحفظ أولاً قبل طباعة الفاتورة");
                    pDialog.setCancelable(true);
                    pDialog.setConfirmText(getString(R.string.ok));
                    pDialog.show();
                    pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
                    Toast.makeText(AztrhInvioce.this, "يجب الحفظ أولاً قبل طباعة الفاتورة", Toast.LENGTH_SHORT).show();
                } else {
                    // The print button leads to the in-app web report rather than the text
                    // printer.
                    PrintInvoices(TR_NO.getText().toString(),PrintType.browserReport);
                }


            }
        });

        // Restarting with getIntent() reuses the original extras, so a record opened from extras
        // reloads, while a record first saved in this session comes back as a blank form because
        // its number is not in the intent.
        final SwipeRefreshLayout mySwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("Fav ", "onRefresh called from SwipeRefreshLayout");
                        // Restart the activity to reload everything
                        finish();
                        startActivity(getIntent());
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        delete = (TextView) findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TR_NO holding the fixed placeholder text means nothing has been saved; otherwise
                // a yes/no dialog guards the delete.
                if (TR_NO.getText().toString().equals("سيتم إنشاء الرقم تلقائياً")) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(AztrhInvioce.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                    pDialog.setTitleText("لايوجد مستند تم حفظة لحذفة");
                    pDialog.setCancelable(true);
                    pDialog.setConfirmText(getString(R.string.ok));
                    pDialog.show();
                    pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("حذف الفاتورة");
                    builder.setMessage("هل تريد حذف الفاتورة بتفاصيلها؟");
                    builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The application context is used for the URL parts, toasts and queue;
                            // the progress and error dialogs inside DeleteInvoices use the
                            // activity.
                            DeleteInvoices(getApplicationContext(), TR_NO.getText().toString());
                        }
                    });
                    builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }

            }
        });


        // Used by both spinner adapters for their item text and by the span in SaveHeader's
        // progress message.
        tf = Typeface.createFromAsset(getAssets(), "fonts/cairounbold.ttf");
        spinner_TrtyType = (Spinner) findViewById(R.id.TrtyType);
        clientSpinner = (SingleSpinnerSearchPage) findViewById(R.id.clientSpinner);
        sumcdSpinner = (Spinner) findViewById(R.id.sumcdSpinner);
        TR_NO = (TextView) findViewById(R.id.TR_NO);

        // Day-month-four-digit-year in the device locale; a loaded record overwrites it with its
        // "TrDt" extra.
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        trdt = (TextView) findViewById(R.id.trdt);
        trdt.setText(date);

        headerTitle.setText(headerTitle.getText().toString()+" " +mainFunction.GetLocName(this));
        // Blank-form state: only save is shown, and the three selectors are editable.
        save.setVisibility(View.VISIBLE);
        newh.setVisibility(View.GONE);
        AddItem.setVisibility(View.GONE);
        print.setVisibility(View.GONE);
        PrintEn.setVisibility(View.GONE);
        txt.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        spinner_TrtyType.setEnabled(true);
        clientSpinner.setEnabled(true);
        sumcdSpinner.setEnabled(true);

        Spinner_Create_Clinet();
        // Requests sum codes for whatever account SPN_ITMES_client holds at this point, which may
        // be left over from an earlier instance or still empty.
        FillSumCd(SPN_ITMES_client);

        IsPrintedLayout.setVisibility(View.GONE);
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 for a missing key, so an absent "TRDS" keeps the default of 102.
            if (bundle.getInt("TRDS") != 0) {
                trds = bundle.getInt("TRDS");
                if (trds == 5){
                    layoutRturnedText.setVisibility(View.VISIBLE);
                }
            }
            // A "Trno" extra switches to loaded-record mode: the type and sum selectors are
            // locked, the fields are copied from extras, and all actions become visible.
            if (bundle.getString("Trno") != null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("جارى تحميل الفاتورة");
                progressDialog.setCancelable(false);
                progressDialog.show();
                IsSaved =true;
                spinner_TrtyType.setEnabled(false);
                sumcdSpinner.setEnabled(false);
                Trno = bundle.getString("Trno");
                Trty = bundle.getString("Trty");
                Loc = bundle.getString("Loc");
                TrDt = bundle.getString("TrDt");
                RmrkText.setText(bundle.getString("Rmrk"));
                RturnedText.setText(bundle.getString("PurchasNo"));

                newh.setVisibility(View.VISIBLE);
                PrintEn.setVisibility(View.VISIBLE);
                print.setVisibility(View.VISIBLE);
                txt.setVisibility(View.VISIBLE);
                save.setVisibility(View.VISIBLE);
                save.setEnabled(true);
                AddItem.setEnabled(true);
                AddItem.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                // "Printed" equal to "1" locks the record further: save, delete and add-items
                // disappear, the client and sum selectors stay disabled, and the printed marker
                // appears.
                if (bundle.getString("Printed") != null) {
                    if (bundle.getString("Printed").equals("1")) {
                        IsPrintedLayout.setVisibility(View.VISIBLE);
                        save.setVisibility(View.GONE);
                        delete.setVisibility(View.GONE);
                        clientSpinner.setEnabled(false);
                        sumcdSpinner.setEnabled(false);
                        AddItem.setVisibility(View.GONE);
                    }
                }
                // Copying the extras into the static selections makes later print, delete, items
                // and save requests use the loaded record's account, sum and type.
                SPN_ITMES_client = bundle.getString("AccNO");
                ClientText.setText(bundle.getString("AccNm"));
                ClientText.setEnabled(false);
                clientSpinner.setEnabled(false);
                SPN_ITMES_SUM = bundle.getString("Sumcd");
                SPN_ITMES_TrtyType = Trty;
                TR_NO.setText(Trno);
                trdt.setText(TrDt);

                // Both calls only queue work, so the progress dialog is dismissed right away
                // rather than when the data arrives.
                fillavlbl_fragment(Trno, Trty, context);
                FillTotal(Trno, Trty, context);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
        // Runs after the extras are read so the type request carries the final trds and the
        // callback can select the loaded type.
        Fill_Trty();
    }

    /**
     * Opens the item lines screen only for a saved record, passing its number, type code and
     * account; the result comes back through onActivityResult, which refreshes the fragment and
     * totals.
     */
    private void OpenItems() {
        if (Trno.equals("")) {

            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
            pDialog.setTitleText("يجب الحفظ أولاً  لإضافة الأصناف");
            pDialog.setCancelable(true);
            pDialog.setConfirmText(getString(R.string.ok));
            pDialog.show();
            pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
        } else {
            Intent i = new Intent(this, Invoice_D.class);
            i.putExtra("Trno", TR_NO.getText().toString());
            i.putExtra("Trty", SPN_ITMES_TrtyType);
            i.putExtra("AccNo", SPN_ITMES_client);
            startActivityForResult(i, ITEMS_RESULT);
        }
    }

    /**
     * Lets a tap on ClientText open the searchable spinner, and loads the client list lazily the
     * first time a selection is reported while the list is still empty.
     */
    public  void Spinner_Create_Clinet(){//Filter search Spinner
        ClientText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                clientSpinner.performClick();
            }
        });

        clientSpinner.setItems(arrayListClient,-1, new SpinnerListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {
                if (arrayListClient.size() == 0) {
                    FillClient("");
                }
                // Every item marked selected is applied in order, so if several were selected the
                // last one decides the client text, SPN_ITMES_client and the sum list that is
                // requested.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {

                        Log.i("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                        Log.d("ContentValues", "onItemsSelected:getName  "+items.get(i).getName());
                        ClientText.setText(items.get(i).getName());
                        SPN_ITMES_client = String.valueOf(items.get(i).getId());
                        FillSumCd(SPN_ITMES_client);
                    }
                }
            }
        });
    }

    /**
     * Asks for the clients of one account group at the current location; an empty group is sent as
     * "accGroup=" with no value.
     */
    private void FillClient(String accGroup) {
        String URL_JSON_FILLCLIENT = ApiUrl.GetClients(mainFunction.GetCurrntApiUrl(this)) + "accGroup=" + accGroup
                + "&loc=" + mainFunction.GetLoc(context)
                + "&company="+mainFunction.GetCurrntCompany(this);
        // Only spaces are escaped; the group, location and company values are otherwise placed in
        // the query as they are.
        URL_JSON_FILLCLIENT = URL_JSON_FILLCLIENT.replaceAll(" ", "%20");
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, URL_JSON_FILLCLIENT, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The list is emptied before parsing, so each response replaces the
                        // clients instead of adding to them.
                        arrayListClient.clear();
                        if(arrayListClient.size() == 0 ){
                            Log.d("Response", response.toString());
                            readJSONGetClient(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                }
                );
        MySingleton.getMinstance(this).addRequestQueuex(jsArrayRequest);
        MySingleton.getMinstance(this).addRequestQueuex(jsArrayRequest);
        // A 500000 ms timeout with zero retries, as in every request in this class.
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // no retry
    }

    /**
     * Turns each row into an unselected KeyPairBoolData with acc_no as id and acc_nm_ar as name,
     * appending to the list the spinner already holds.
     */
    private void readJSONGetClient(JSONArray response) {
        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject json = response.getJSONObject(i);
                KeyPairBoolData h = new KeyPairBoolData();
                h.setId(json.getString("acc_no"));
                h.setName(json.getString("acc_nm_ar"));
                h.setSelected(false);

                arrayListClient.add(h);
                // On a blank form the first client returned becomes the default, so Save has an
                // account even if the user never opens the spinner.
                if (i==0 && Trno.equals("")) {
                    SPN_ITMES_client = json.getString("acc_no");
                    ClientText.setText(json.getString("acc_nm_ar"));
                }
            }
            // The adapter is a static field of SingleSpinnerSearch; any exception here or while
            // reading a row is caught below, keeping the rows added before it.
            SingleSpinnerSearch.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*************************************************************************************************/
    public void PrintInvoiceAsText(String TrNo, String TrTy, String Lang) {
        // Fetches printable text for one record and hands it to PrintArabicActivity. The endpoint
        // depends on the company, and Lang is passed through as given, "_AR" or "_EN" from
        // PrintInvoices.
        String URL_JSON_PRINT = ApiUrl.NewPrintInvoiceAsText(mainFunction.GetCurrntApiUrl(context));
        if (mainFunction.GetCurrntCompany(context).toUpperCase().equals(MainFunction.CompanyEnum.WARA.toString())) {
            URL_JSON_PRINT = ApiUrl.NewPrintInvoiceAsTextWARA(mainFunction.GetCurrntApiUrl(context));
        }
        if (mainFunction.GetCurrntCompany(context).toUpperCase().equals(MainFunction.CompanyEnum.NAIF.toString())) {
            URL_JSON_PRINT = ApiUrl.NewPrintInvoiceAsTextNaief(mainFunction.GetCurrntApiUrl(context));
        }
        URL_JSON_PRINT += "trno=" + TrNo
                + "&loc=" + mainFunction.GetLoc(context)
                + "&&lang=" + Lang
                + "&userId=" + mainFunction.GetCurrntUser(context)
                + "&trty=" + TrTy
                + "&company="+mainFunction.GetCurrntCompany(context);



        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, URL_JSON_PRINT, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject json = response.getJSONObject(i);
                                // Rows whose result is not "true" are skipped without any message.
                                if (json.getString("result").equals("true")) {
                                    String message = json.getString("message");
                                    String PrintText="";
                                    try{
                                        // "$" becomes a space and the word "line" becomes CRLF;
                                        // for example "Total$5lineEnd" turns into "Total 5", a
                                        // line break, then "End".
                                        PrintText = message.replaceAll("\\$"," ");
                                        PrintText = PrintText.replaceAll("line", "\r\n");
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                    Log.d("printText", PrintText);

                                    // Each accepted row starts its own PrintArabicActivity, so a
                                    // response with two accepted rows opens two print screens.
                                    Intent PrintArabic = new Intent(context, PrintArabicActivity.class);
                                    PrintArabic.putExtra("PrintText", PrintText);
                                    context.startActivity(PrintArabic);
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
                }
                );
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // no retry
        MySingleton.getMinstance(context).addRequestQueuex(jsArrayRequest);
    }



    /**
     * Puts the screen back into the blank-form state after a delete or when the new button is
     * pressed: Trno is cleared, totals read 0, only save is shown, and the detail fragment is
     * rebuilt with "0" for number and type. Remarks and client text are left as they were.
     */
    private void newh() {
        mainFunction.AddOnLineUsers(this);
        Trno = "";
        total.setText("0");
        totalDisc.setText("0");
        save.setVisibility(View.VISIBLE);
        newh.setVisibility(View.GONE);
        AddItem.setVisibility(View.GONE);
        print.setVisibility(View.GONE);
        PrintEn.setVisibility(View.GONE);
        txt.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        clientSpinner.setSelection(0);
        spinner_TrtyType.setSelection(0);
        TR_NO.setText("سيتم إنشاء الرقم تلقائيا");
        IsSaved = false;
        spinner_TrtyType.setEnabled(true);
        clientSpinner.setEnabled(true);
        sumcdSpinner.setEnabled(true);
        // pDialog is also used by the location dialogs, so any one of those still showing is
        // closed here.
        if (pDialog!=null){
            pDialog.dismiss() ;
        }
        fillavlbl_fragment("0", "0", context);
    }


    /**
     * The number and type are passed through static fields of detail_Aztrd_fragment, so they are
     * set before the new fragment replaces what R.id.fram2 holds.
     */
    public void fillavlbl_fragment(String TrNo, String TrTy, Context context) {
        // The static fields are written before the transaction so the new fragment finds them set.
        fragment = new detail_Aztrd_fragment();
        detail_Aztrd_fragment.TR_NO = TrNo;
        detail_Aztrd_fragment.TR_TY = TrTy;
        // FragmentTransaction.commit is asynchronous; an exception thrown by a transaction (for
        // example committing after state was saved) is only logged and the container keeps its old
        // content.
        try {
            getFragmentManager().beginTransaction().remove(fragment).commit();
            fragment = new detail_Aztrd_fragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fram2, fragment);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }



    }



    /**
     * Shared progress dialog for PrintInvoices and DeleteInvoices; their callbacks dismiss
     * whatever this field holds when they run.
     */
    ProgressDialog dialog;

    /**
     * Two steps: the record is first reported to the UpdateInvoice endpoint, and only when that
     * answers "true" does the chosen output (URL, text or web report) start; otherwise the
     * server's message is shown in an error dialog.
     */
    public void PrintInvoices(String TrNo, PrintType printType) {
        mainFunction.AddOnLineUsers(this);
        dialog = ProgressDialog.show(this, "طباعة فاتورة", "جارى طباعة الفاتورة", true);
        String URL_JSON_PRINT = ApiUrl.UpdateInvoice(mainFunction.GetCurrntApiUrl(this)) + "TrNo=" + TrNo
                + "&userId=" + mainFunction.GetCurrntUser(this)
                + "&loc=" + mainFunction.GetLoc(this)
                + "&Trty=" + SPN_ITMES_TrtyType
                + "&company=" + mainFunction.GetCurrntCompany(this);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, URL_JSON_PRINT, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        // Dismissed before the rows are read, so the progress dialog closes on
                        // every response, including one with an empty array.
                        dialog.dismiss();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject json = response.getJSONObject(i);
                                if (json.getString("result").equals("true")) {
                                    // A successful print hides the print row.
                                    PrintLayout.setVisibility(View.GONE);
                                    if(printType == PrintType.pdf){
                                        // This export link is built on a fixed base address rather
                                        // than the configured API URL and opened through
                                        // ACTION_VIEW in whatever app handles it.
                                        Uri webpage = Uri.parse(   ApiUrl.ExportReport("http://203.0.113.10:10/az/") +
                                                "trno=" + TR_NO.getText().toString() +
                                                "&userId=" + mainFunction.GetCurrntUser(AztrhInvioce.this) +
                                                "&trty=" + SPN_ITMES_TrtyType +
                                                "&loc=" + mainFunction.GetLoc(AztrhInvioce.this)+
                                                "&company="+mainFunction.GetCurrntCompany(AztrhInvioce.this));
                                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                        startActivity(intent);
                                    }else if (printType == PrintType.txt) {
                                        PrintInvoiceAsText(TR_NO.getText().toString(), SPN_ITMES_TrtyType, "_AR");
                                    } else if (printType == PrintType.txtEn) {
                                        PrintInvoiceAsText(TR_NO.getText().toString(), SPN_ITMES_TrtyType, "_EN");
                                    } else{
                                        // Any type other than pdf, txt and txtEn ends here;
                                        // returning from the report triggers onActivityResult's
                                        // refresh.
                                        Intent Reports = new Intent(AztrhInvioce.this, WebViewReportInvoice.class);
                                        Reports.putExtra("Trno", TR_NO.getText().toString());
                                        Reports.putExtra("Loc", mainFunction.GetLoc(AztrhInvioce.this));
                                        Reports.putExtra("Trdt", trdt.getText().toString());
                                        Reports.putExtra("AccName", clientName);
                                        Reports.putExtra("Trty", SPN_ITMES_TrtyType);
                                        startActivityForResult(Reports, REPORT_RESULT);
                                    }
                                } else {
                                    SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#FFD75544"));
                                    pDialog.setTitleText(json.getString("message"));
                                    pDialog.setCancelable(false);
                                    pDialog.setConfirmText("موافق");
                                    pDialog.show();
                                }
                            } catch (JSONException e) {
                                dialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        dialog.dismiss();
                    }
                }
                );
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // no retry

        MySingleton.getMinstance(this).addRequestQueuex(jsArrayRequest);
    }

    /**
     * The TR_NO parameter shadows the static TextView field, so inside this method TR_NO is the
     * number string. On "true" the screen is reset by newh; on "false" the server message is
     * shown; on a parse or network error a toast reports that nothing was deleted.
     */
    public void DeleteInvoices(Context context, String TR_NO) {
        dialog = ProgressDialog.show(this, "حذف فاتورة", "جارى حذف الفاتورة", true);
        String URL_JSON_DELETE = ApiUrl.DeleteInvoices(mainFunction.GetCurrntApiUrl(context)) + "TR_NO=" + TR_NO
                + "&userId=" + mainFunction.GetCurrntUser(context)
                + "&loc=" + mainFunction.GetLoc(context)
                + "&TR_TY=" + SPN_ITMES_TrtyType
                + "&company=" + mainFunction.GetCurrntCompany(this);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, URL_JSON_DELETE, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject json = response.getJSONObject(i);

                                if (json.getString("result").equals("true")) {
                                    Toast.makeText(context, "تم الحذف بنجاح", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    newh();

                                } else {
                                    SweetAlertDialog pDialog = new SweetAlertDialog(AztrhInvioce.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                                    pDialog.setTitleText(json.getString("message"));
                                    pDialog.setCancelable(true);
                                    pDialog.setConfirmText(getString(R.string.ok));
                                    pDialog.show();
                                    dialog.dismiss();
                                    pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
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
                }
                );
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // no retry

        MySingleton.getMinstance(context).addRequestQueuex(jsArrayRequest);


    }


    /**
     * Reads the grand total and discount total for one record and writes them to the static total
     * views.
     */
    public void FillTotal(String TrNo, String TrTy, Context context) {

        if (mainFunction == null) {
            mainFunction = new MainFunction();
        }
        String URL_JSON_GET_TOTAL = ApiUrl.GetTotalAztrh(mainFunction.GetCurrntApiUrl(context)) + "TR_NO=" + TrNo + "&loc=" + mainFunction.GetLoc(context) + "&TR_TY=" + TrTy
                + "&company=" + mainFunction.GetCurrntCompany(context);

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, URL_JSON_GET_TOTAL, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        // The views are static, so this check is what keeps a late response from
                        // touching views that were never created.
                        if (total == null) return; // no invoice screen was opened in this process

                        // Every row overwrites both views, so with several rows the last one wins.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject json = response.getJSONObject(i);
                                String strTot="0" , strTotDisc="0";
                                strTot = json.getString("total");
                                strTotDisc= json.getString("totaldisc");
                                // A JSON null read with getString arrives as the text "null",
                                // which is treated as 0.
                                if ( strTot.equals("null")) {
                                    strTot = "0";
                                }
                                if (strTotDisc.equals("null")) {
                                    strTotDisc = "0";
                                }
                                double tot = Double.parseDouble(strTot);
                                double totDisc = Double.parseDouble(strTotDisc);
                                // Up to three decimals and no grouping, using the default locale's
                                // symbols; for example 1234.5678 becomes "1234.568" and 0 stays
                                // "0".
                                DecimalFormat df = new DecimalFormat("##.###");
                                total.setText(df.format(tot));
                                // The formatted text is run through mainFunction.ArabicToDecimal;
                                // if that throws, the plain formatted value is put back.
                                try {
                                    total.setText( mainFunction.ArabicToDecimal(total.getText().toString()));
                                } catch (Exception e) {
                                    total.setText( df.format(tot));
                                }
                                totalDisc.setText(df.format(totDisc));
                                try {
                                    totalDisc.setText( mainFunction.ArabicToDecimal(totalDisc.getText().toString()));
                                } catch (Exception e) {
                                    totalDisc.setText( df.format(totDisc));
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
                }
                );
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // no retry
        MySingleton.getMinstance(context).addRequestQueuex(jsArrayRequest);

    }

    /**
     * Checks, in this order, that a type is selected, a client is selected, and, when trds is 5,
     * that a return number was typed. The first failing check shows its warning and stops; only
     * when all pass is the header sent.
     */
    private void Save() {
        if (spinner_TrtyType.getSelectedItemPosition() == -1 ) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
            pDialog.setTitleText("يجب إختيار نوع الفاتورة");
            pDialog.setCancelable(true);
            pDialog.setConfirmText(getString(R.string.ok));
            pDialog.show();
            pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
        }
        else if (clientSpinner.getSelectedItemPosition() == -1 ) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
            pDialog.setTitleText("يجب إختيار العميل");
            pDialog.setCancelable(true);
            pDialog.setConfirmText(getString(R.string.ok));
            pDialog.show();
            pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
        }
        else if (trds == 5 && RturnedText.getText().toString().equals("")){
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
            pDialog.setTitleText("يجب إدخال رقم المرتجع");
            pDialog.setCancelable(true);
            pDialog.setConfirmText(getString(R.string.ok));
            pDialog.show();
            pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));

        } else {
            // The static selections are passed, so the values saved are whatever the spinners'
            // listeners or the extras last stored.
            SaveHeader(SPN_ITMES_client, SPN_ITMES_TrtyType, SPN_ITMES_SUM);
        }

    }

    /**
     * Sends the header with remarks, return number, type, sum code and the current Trno, which is
     * empty for a new record. A result of 1 (numeric or numeric text, which org.json coerces)
     * carries the saved number that becomes Trno and TR_NO.
     */
    private void SaveHeader(String AccNO, String Trty, String SumCd) {
        mainFunction.AddOnLineUsers(this);
        SpannableStringBuilder cs = new SpannableStringBuilder("جارى حفظ الفاتورة");
        cs.setSpan(tf, 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The progress dialog can be cancelled by the user; the callbacks still dismiss it later.
        progressDialog = ProgressDialog.show(this, "الفاتورة", cs, true, true);
        /*****************************************************************************/
        // The typed texts may hold '&', '#' or '%', so they go into the query encoded.
        String URL_JSON_SAVE_INVOICE = ApiUrl.InsertAZtrh(mainFunction.GetCurrntApiUrl(this)) + "accNo=" + AccNO + "&rmrk=" + Uri.encode(RmrkText.getText().toString())
                + "&userId=" + mainFunction.GetCurrntUser(this)
                + "&trNo=" + Trno
                + "&loc=" + mainFunction.GetLoc(this)
                + "&purchas_NO=" + Uri.encode(RturnedText.getText().toString())
                + "&trTy=" + Trty
                + "&sumCd=" + SumCd
                + "&company="+mainFunction.GetCurrntCompany(this);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, URL_JSON_SAVE_INVOICE, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject json = response.getJSONObject(i);
                                if (json.getInt("result") == 1) {
                                    String SavedInvoice = json.getString("tr_no");
                                    TR_NO.setText(SavedInvoice);
                                    Trno = SavedInvoice;
                                    progressDialog.dismiss();
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(AztrhInvioce.this, SweetAlertDialog.SUCCESS_TYPE);
                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#27AE60"));
                                    pDialog.setTitleText("تم الحفظ بنجاح");
                                    pDialog.setCancelable(true);
                                    pDialog.setConfirmText(getString(R.string.ok));
                                    pDialog.show();
                                    // After a first save from a screen started without extras,
                                    // confirming the dialog goes straight to the items screen; a
                                    // screen opened with extras stays put.
                                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            if (bundle == null) {
                                                OpenItems();
                                            }
                                        }
                                    });
                                    pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
                                    // Saved state: the selectors lock, save disappears, and new,
                                    // add-items, the print buttons and delete appear.
                                    spinner_TrtyType.setEnabled(false);
                                    clientSpinner.setEnabled(false);
                                    sumcdSpinner.setEnabled(false);
                                    save.setVisibility(View.GONE);
                                    newh.setVisibility(View.VISIBLE);
                                    AddItem.setVisibility(View.VISIBLE);
                                    print.setVisibility(View.VISIBLE);
                                    PrintEn.setVisibility(View.VISIBLE);
                                    txt.setVisibility(View.VISIBLE);
                                    delete.setVisibility(View.VISIBLE);
                                    IsSaved = true;
                                } else {
                                    SweetAlertDialog pDialog = new SweetAlertDialog(AztrhInvioce.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                                    pDialog.setTitleText("حدث خطأ أثناء الحفظ");
                                    pDialog.setCancelable(true);
                                    pDialog.setConfirmText(getString(R.string.ok));
                                    pDialog.show();
                                    pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
                                    progressDialog.dismiss();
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
                        // On a network error the progress dialog closes without any message.
                        progressDialog.dismiss();
                    }
                }
                );
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // no retry
        MySingleton.getMinstance(this).addRequestQueuex(jsArrayRequest);
        /*****************************************************************************/

    }

    /**
     * Looks up the account group tied to a type code and reloads the client list for each row that
     * names one. An empty code sends nothing; a JSON null group (read as "null") leaves the list
     * unchanged, and any error while reading a row is ignored.
     */
    private void GetAccGrpFromTrty(String tr_ty){
        if (tr_ty.equals("")){
            return;
        }
        String URL_JSON_MAINTYPE = ApiUrl.GetAccGrpFromTrty(mainFunction.GetCurrntApiUrl(context)) + "tr_ty=" + tr_ty + "&company="+mainFunction.GetCurrntCompany(context);
        URL_JSON_MAINTYPE = URL_JSON_MAINTYPE.replaceAll(" ", "%20");
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, URL_JSON_MAINTYPE, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject json = response.getJSONObject(i);
                                if (!json.getString("acc_grp").equals("null")){
                                    FillClient(json.getString("acc_grp"));
                                }

                            } catch (Exception e) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());

                    }
                }
                );
        MySingleton.getMinstance(context).addRequestQueuex(jsArrayRequest);
        MySingleton.getMinstance(context).addRequestQueuex(jsArrayRequest);

        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // no retry
    }

    /**
     * Loads the types allowed for trds, the user and the location, rebuilds the type spinner, and
     * picks the initial type. The selection listener is attached right after queueing, before the
     * response has arrived.
     */
    public void Fill_Trty() {

        String URL_JSON_GET_TRTY = ApiUrl.GetAzTrty(mainFunction.GetCurrntApiUrl(this))
                +"trds=" + trds
                +"&userId=" + mainFunction.GetCurrntUser(this)
                + "&loc=" + mainFunction.GetLoc(this)
                + "&company="+mainFunction.GetCurrntCompany(this);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, URL_JSON_GET_TRTY, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        // Cleared inside the callback, so the old list stays on screen until the
                        // new one is ready.
                        ITMES_TrtyType.clear();

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject json = response.getJSONObject(i);
                                ITMES_TrtyType.add(json.getString("tr_ty") + "-" + json.getString("dscr_ar"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Both views use the shared font at size 12; the drop-down rows are built
                        // with getView as well.
                        spinner_TrtyType.setAdapter(new ArrayAdapter<String>(AztrhInvioce.this, android.R.layout.simple_list_item_1, ITMES_TrtyType) {
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView myText = (TextView) view.findViewById(android.R.id.text1);
                                myText.setTypeface(tf);
                                myText.setTextSize(12);
                                return view;
                            }

                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView myText = (TextView) view.findViewById(android.R.id.text1);
                                myText.setTypeface(tf);
                                myText.setTextSize(12);
                                return view;
                            }
                        });
                        // A loaded record selects its own type by matching the "code-name" text
                        // built from the "Trty" and "TrNm" extras; ArrayAdapter.getPosition gives
                        // -1 when no entry matches exactly.
                        if (bundle != null) {
                            if (bundle.getString("Trty") != null) {
                                String Trty= bundle.getString("Trty");
                                String TrNm= bundle.getString("TrNm");
                                SPN_ITMES_TrtyType = Trty;
                                String TrtyType_new = Trty + "-" + TrNm;
                                TrtyTypeText.setText(TrNm);
                                int spinnerPosition = ((ArrayAdapter<String>)spinner_TrtyType.getAdapter()).getPosition(TrtyType_new);
                                spinner_TrtyType.setSelection(spinnerPosition);
                            }
                        }else{
                            // A screen started without extras takes the first type and asks for
                            // that type's account group using the code currently held in
                            // SPN_ITMES_TrtyType.
                            spinner_TrtyType.setSelection(0);
                            GetAccGrpFromTrty(SPN_ITMES_TrtyType);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());

                    }
                }
                );
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // no retry
        MySingleton.getMinstance(this).addRequestQueuex(jsArrayRequest);


        spinner_TrtyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Splits "code-name" on "-"; for example "12-Cash" stores "12" as the type and
                // shows "Cash". A name with its own dash, like "12-A-B", shows only "A".
                SPN_ITMES_TrtyType = spinner_TrtyType.getSelectedItem().toString();
                String[] codeAndName = SPN_ITMES_TrtyType.split("-");
                SPN_ITMES_TrtyType = codeAndName[0];
                TrtyTypeText.setText(codeAndName[1]);
                // Changing the type reloads the client list for that type's account group.
                GetAccGrpFromTrty(SPN_ITMES_TrtyType);

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

    }

    /**
     * Loads the sum codes of one account into the sum spinner and picks the initial one. Each call
     * also sets a new selection listener, replacing the one from the previous call.
     */
    public void FillSumCd(String AccNO) {
        // The list is emptied at call time, before the request is sent, and refilled row by row
        // when the response arrives.
        ITMES_SUM.clear();
        String URL_JSON_FILLSUM = ApiUrl.GetAzSums(mainFunction.GetCurrntApiUrl(this)) + "accNo=" + AccNO+ "&company="+mainFunction.GetCurrntCompany(this);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, URL_JSON_FILLSUM, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject json = response.getJSONObject(i);
                                ITMES_SUM.add(json.getString("sum_cd") + "-" + json.getString("sum_nm_ar"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                        sumcdSpinner.setAdapter(new ArrayAdapter<String>(AztrhInvioce.this, android.R.layout.simple_list_item_1, ITMES_SUM) {
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView myText = (TextView) view.findViewById(android.R.id.text1);
                                myText.setTypeface(tf);
                                myText.setTextSize(12);
                                return view;
                            }

                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView myText = (TextView) view.findViewById(android.R.id.text1);
                                myText.setTypeface(tf);
                                myText.setTextSize(12);
                                return view;
                            }
                        });

                        // A loaded record selects its own sum by matching "Sumcd-SumNm" from the
                        // extras; a screen started without extras takes the first entry.
                        if (bundle != null) {
                            if (bundle.getString("Sumcd") != null) {
                                String Sumcd = bundle.getString("Sumcd");
                                String SumNm = bundle.getString("SumNm");
                                SPN_ITMES_SUM = Sumcd;
                                String SumType = Sumcd + "-" + SumNm;
                                SumcdText.setText(SumNm);
                                int spinnerPosition = ((ArrayAdapter<String>) sumcdSpinner.getAdapter()).getPosition(SumType);
                                sumcdSpinner.setSelection(spinnerPosition);
                            }
                        }else{
                            sumcdSpinner.setSelection(0);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());

                    }
                }
                );
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // no retry
        MySingleton.getMinstance(this).addRequestQueuex(jsArrayRequest);

        sumcdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SPN_ITMES_SUM = sumcdSpinner.getSelectedItem().toString();

                // An entry without "-" still stores its whole text as the code; the failed read of
                // the name part is caught, so SumcdText keeps its previous text.
                String[] codeAndName = SPN_ITMES_SUM.split("-");
                SPN_ITMES_SUM = codeAndName[0];
                try{
                    SumcdText.setText(codeAndName[1]);
                }catch (Exception e){}

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }


    /**
     * Any return from the items screen or the web report refreshes the detail fragment and totals
     * from the number shown in TR_NO.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fillavlbl_fragment(TR_NO.getText().toString(), SPN_ITMES_TrtyType.toString(), context);
        FillTotal(TR_NO.getText().toString(), SPN_ITMES_TrtyType, context);

    }

    /**************************************************************************/
    @Override
    public void onBackPressed() {
        // An unsaved form, or one already cleared by CheckInvoiceSize, closes normally; a saved
        // record first asks the server whether it may be left.
        if (Trno.equals("") || AllowToExsit == true) {
            super.onBackPressed();
        } else {
            CheckInvoiceSize(Trno, SPN_ITMES_TrtyType.toString());

        }
    }

    /**
     * Asks the server whether the saved record may be left. The first row answering "false" shows
     * its message and keeps the user here. Any other answer sets AllowToExsit and calls
     * onBackPressed again, which now closes the screen.
     */
    public void CheckInvoiceSize(String TrNo, String Trty) {
        // A local dialog, separate from the shared dialog field, so it cannot be closed by a print
        // or delete callback.
        ProgressDialog dialog = ProgressDialog.show(context, "", "جارى فحص الفاتورة", true);
        String url = ApiUrl.CheckInvoiceSize(mainFunction.GetCurrntApiUrl(context))
                + "TrNo=" + TrNo
                + "+&Loc=" + mainFunction.GetLoc(context)
                + "&Trty=" + Trty
                + "&company=" + mainFunction.GetCurrntCompany(context);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        dialog.dismiss();
                        Log.d("Response", response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject json = response.getJSONObject(i);
                                if (json.getString("result").equals("false")) {

                                    AllowToExsit  = false;
                                    SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                                    pDialog.setTitleText(json.getString("message"));
                                    pDialog.setCancelable(true);
                                    pDialog.setConfirmText(context.getString(R.string.ok));
                                    pDialog.show();
                                    pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(context.getResources().getColor(R.color.Overcolor));
                                    // Returning here ends the loop, so rows after a "false" are
                                    // never read.
                                    return;
                                }
                                AllowToExsit  = true;
                                onBackPressed();
                            } catch (JSONException e) {
                                dialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the user stays on the screen; the next back press
                        // sends the check again.
                        dialog.dismiss();
                        Log.d("Error.Response", error.toString());
                    }
                }
                );
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // no retry
        MySingleton.getMinstance(context).addRequestQueuex(jsArrayRequest);
    }



    //onLocationChanged
    @Override
    public void onLocationChanged(Location location) {
        // A fix lying exactly on the equator or the prime meridian is not passed to
        // AddCurrentLocation.
        Log.d("mylog", "Got Location: " + location.getLatitude() + ", " + location.getLongitude());
        Longitude = location.getLongitude();
        Latitude = location.getLatitude();
        if (Longitude != 0 && Latitude != 0 && Longitude != 0 && Latitude != 0) {
            mainFunction.AddCurrentLocation(context, Longitude, Latitude);
        }
        locationManager.removeUpdates(this);
    }

    // Add the following methods to support the implementation of LocationListener
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * The provider callbacks do nothing; a disabled GPS is only noticed on the next poll or after
     * a permission answer.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /*****************************************/
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    private void CheckGPS() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
            pDialog.setTitleText("يجب تشغيل الــ  GPS");
            pDialog.setCancelable(false);
            pDialog.setConfirmText(getString(R.string.ok));
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    finish();
                    startActivity(getIntent());
                }
            });
            pDialog.show();
            pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
        }
    }
    /**
     * Registers for GPS updates only when the GPS provider is on and both location permissions are
     * granted; otherwise it returns silently and the next poll, a minute later, tries again.
     */
    private void requestLocation() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_TIME_INTERVAL, GPS_DISTANCE, this);
            }
        }
    }

    /**
     * Handles the answer to the permission request from onCreate without checking the request
     * code. If GPS is off, a dialog that cannot be dismissed offers only a restart of the
     * activity. Only the first result, the fine-location permission, decides whether polling
     * restarts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
            pDialog.setTitleText("يجب تشغيل الــ  GPS");
            pDialog.setCancelable(false);
            pDialog.setConfirmText(getString(R.string.ok));
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    finish();
                    startActivity(getIntent());
                }
            });
            pDialog.show();
            pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handler.removeCallbacksAndMessages(null); // the poll restarts now, not beside the one of onCreate
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestLocation();
                    handler.postDelayed(this, HANDLER_DELAY);
                }
            }, START_HANDLER_DELAY);
        } else {
            // On refusal a dialog that cannot be dismissed restarts the screen on OK, and the new
            // onCreate asks for the permissions again on API 23 and above.
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
            pDialog.setTitleText("يجب اعطاء صلاحية الموقع للتطبيق");
            pDialog.setCancelable(false);
            pDialog.setConfirmText(getString(R.string.ok));
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    requestLocation();
                    finish();
                    startActivity(getIntent());
                }
            });
            pDialog.show();
            pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.Overcolor));
        }
    }
}
