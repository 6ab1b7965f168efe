/*
 * Edits one detail line of an invoice. The user picks a group, sub-group and item (or scans a
 * barcode), a brand, price degree, batch and package, and enters counts. The line is then sent to
 * the server in a GET request. Each lookup list is filled by a Volley request whose response
 * clears and refills a KeyPairBoolData list that a searchable spinner already holds by reference.
 * Choosing an item starts the price, batch, brand, discount and package lookups. The price
 * response sets PRICEVal, PKPRC and PKFACT and calls CalcTot, which writes DISC and TOTAL.
 */
package com.valrofen.az;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrofen.az.Items.AZTRD;
import com.valrofen.az.Spinner.KeyPairBoolData;
import com.valrofen.az.Spinner.SingleSpinnerSearch;
import com.valrofen.az.Spinner.SingleSpinnerSearchPage;
import com.valrofen.az.Spinner.SpinnerListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Current selections are shared through static fields, so a value chosen on one visit of this
 * screen is still there on the next until onCreate or ClearActivty resets it. Volley delivers
 * responses on the main thread, after onCreate has returned, so the listeners below read and write
 * the view fields and lists directly.
 */
public class Invoice_D extends Activity {
    /**
     * These fields hold the selected codes for price degree, group, sub-group, item, batch and
     * brand. An empty string means nothing is chosen, and URLs built from them then carry an empty
     * parameter, except where an empty Item stops the request.
     */
    static String PrcDegree = "";
    static String MainMainItems = "";
    static String MainItems = "";
    public static String Item = "";
    public static String Farz = "";
    static String Cstcd = "";

    TextView ItemText, FarzText, MainItemText, MainMainItemText, CstcdText, PkidNm, PriceDgreeText;
    EditText PRICE, TOTAL, DISC, QTY, RMRK1, QTY1;
    LinearLayout ItemLayout, FarzLayout, Main2ItemLayout, IsPrintedLayout;
    /**
     * These are the lines passed in the intent extras; only the first element is read.
     */
    ArrayList<AZTRD> aztrd;
    TextView BarCode, newh, delete, close, save;
    String codeFormat;

    /**
     * This dialog is reused for each warning the save button shows; the delete and save responses
     * build their own local dialogs.
     */
    SweetAlertDialog pDialog;
    /**
     * SaveDetail creates this dialog, so it stays null until the first save; the barcode error
     * path checks for that before dismissing it.
     */
    ProgressDialog progressDialog;
    /**
     * This font is loaded in onCreate and spanned over the saving message of SaveDetail.
     */
    Typeface tf;
    Bundle bundle;
    MainFunction mainFunction;
    detail_Aztrd_fragment detail_aztrd_fragment;
    /**
     * This object is used only after a successful delete: its fillavlbl_fragment and FillTotal are
     * called with the same Trno and Trty.
     */
    AztrhInvioce aztrhInvioce = new AztrhInvioce();

    /**
     * Trno and Trty identify the invoice and come from the extras or the edited line. LnNo is set
     * only when an existing line is loaded and is sent on save and on delete. AccNo stays empty
     * when the extras carry none, and GetDisc1 then requests nothing.
     */
    String Trno = "", LnNo = "", Trty = "", AccNo = "", Pkid = "";
    /**
     * PRICEVal is the price text that save sends. It is set by the price response, by typing in
     * PRICE when editing is allowed, or from the edited line. DISCEVal is the three-decimal
     * discount amount that CalcTot derives from the percentage.
     */
    String PRICEVal;
    String DISCEVal;
    /**
     * disc holds the discount percentage from GetDisc1, where 0 means none. discVal is the amount
     * CalcTot derived from it. PKPRC is the last price the price lookup returned and is sent on
     * save as pkPrc.
     */
    Double discVal = 0.0, disc = 0.0, PKPRC = 0.0;
    /**
     * This is the units per package from the price lookup, read only for the companies in the
     * weight branch of onCreate. While it is 0 the QTY1 watcher leaves QTY untouched; otherwise
     * QTY becomes QTY1 times this factor.
     */
    double PKFACT = 0;

    /**
     * These are the backing lists for the seven spinners. Each spinner gets its list once in its
     * create method and keeps that reference, so the fill methods clear and append to the same
     * list instead of replacing it.
     */
    private ArrayList<KeyPairBoolData> arrayListGetFarz = new ArrayList<>();
    private ArrayList<KeyPairBoolData> arrayListGetItem = new ArrayList<>();
    private ArrayList<KeyPairBoolData> arrayListGetMainItem = new ArrayList<>();
    private final ArrayList<KeyPairBoolData> arrayListGetMainMainItem = new ArrayList<>();
    private ArrayList<KeyPairBoolData> arrayListPrcDegree = new ArrayList<>();
    private ArrayList<KeyPairBoolData> arrayListCstcd = new ArrayList<>();
    private ArrayList<KeyPairBoolData> arrayListPkId = new ArrayList<>();
    SingleSpinnerSearchPage SpinnerFarz, SpinnerItems, SpinnerMainItems, SpinnerMainMainItems, SpinnerPriceDgree, SpinnerCstcd, SpinnerPkid;
    /**
     * Starts false and turns true once the AllowEditPrc request reports success, whatever its
     * allowEditPrc flag says. While false, quantity and discount changes ask the server for the
     * price again through FillPrc. Once true, they only recompute with CalcTot, which keeps a
     * typed price.
     */
    boolean AllowEditPrc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_d);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mainFunction = new MainFunction();
        // The request is only queued here. Its response reads arrayListGetItem when it arrives,
        // after onCreate has replaced that field with the list handed to the item spinner.
        FillItems();

        ItemLayout = findViewById(R.id.ItemLayout);
        Main2ItemLayout = findViewById(R.id.Main2ItemLayout);
        FarzLayout = findViewById(R.id.FarzLayout);

        // Only this company shows the batch row, and the save checks skip the brand requirement
        // for it.
        if (mainFunction.GetCurrntCompany(this).toUpperCase().equals(MainFunction.CompanyEnum.NAIF.toString()))
            FarzLayout.setVisibility(View.VISIBLE);
        else
            FarzLayout.setVisibility(View.GONE);

        IsPrintedLayout = findViewById(R.id.IsPrintedLayout);

        mainFunction.FixLayout(this, ItemLayout);
        tf = Typeface.createFromAsset(this.getAssets(), "fonts/cairounbold.ttf");

        ItemText = findViewById(R.id.ItemText);
        FarzText = findViewById(R.id.FarzText);
        MainItemText = findViewById(R.id.MainItemText);
        MainMainItemText = findViewById(R.id.MainMainItemText);
        CstcdText = findViewById(R.id.CstcdText);
        PriceDgreeText = findViewById(R.id.PriceDgreeText);
        save = findViewById(R.id.save);
        newh = findViewById(R.id.newh);
        close = findViewById(R.id.close);

        delete = findViewById(R.id.delete);
        // New lists are created here before the create methods below hand them to the spinners.
        // arrayListPrcDegree and arrayListGetMainMainItem keep the lists made at their
        // declaration.
        arrayListGetItem = new ArrayList<>();
        arrayListGetFarz = new ArrayList<>();
        arrayListGetMainItem = new ArrayList<>();
        arrayListCstcd = new ArrayList<>();
        arrayListPkId = new ArrayList<>();

        BarCode = findViewById(R.id.BarCode);
        PkidNm = findViewById(R.id.PkidNm);

        QTY = findViewById(R.id.QTY);
        QTY1 = findViewById(R.id.QTY1);
        // Both count fields get a numeric keypad and end-aligned text.
        QTY.setRawInputType(Configuration.KEYBOARD_12KEY);
        QTY1.setRawInputType(Configuration.KEYBOARD_12KEY);

        QTY.setGravity(Gravity.END);
        QTY1.setGravity(Gravity.END);
        RMRK1 = findViewById(R.id.RMRK1);
        TOTAL = findViewById(R.id.TOTAL);
        TextView QTY1LBL = findViewById(R.id.qtylbl);

        BarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBarcodeScan();
            }
        });

        // Sends the current invoice and line number. The button is made visible only when an
        // existing line was loaded, which is also when LnNo is set.
        delete.setOnClickListener(v -> {
            DeleteItemFromAztrD(Trno, Trty, LnNo);
        });

        DISC = findViewById(R.id.DISC);
        PRICE = findViewById(R.id.PRICE);
        // Recomputes TOTAL when PRICE gains or loses focus, taking DISC as an amount, not a
        // percentage: QTY 3, PRICE 2.5 and DISC 0.5 give 7.000. An empty DISC or QTY fails to
        // parse; the exception is swallowed and TOTAL keeps its value. The local disc hides the
        // percentage field of the same name.
        PRICE.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (!PRICE.getText().toString().equals("")) {
                        Double qty = Double.parseDouble(QTY.getText().toString());
                        Double price = Double.parseDouble(PRICE.getText().toString());
                        Double disc = Double.parseDouble(DISC.getText().toString());

                        Double total = (qty * price) - disc;
                        TOTAL.setText(new DecimalFormat("0.000").format(total));
                        try {
                            // ArabicToDecimal rewrites the formatted text; if it throws, the plain
                            // formatted total is written back.
                            TOTAL.setText(mainFunction.ArabicToDecimal(TOTAL.getText().toString()));
                        } catch (Exception ex) {
                            TOTAL.setText(new DecimalFormat("0.000").format(total));
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });

        // Only when price editing is allowed does typed text become PRICEVal, the price that save
        // sends. Otherwise PRICEVal keeps the value from the last price response or from the
        // loaded line.
        PRICE.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() != 0) {
                    if (AllowEditPrc) {
                        PRICEVal = PRICE.getText().toString();
                        CalcTot();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Uses the same computation as the PRICE focus listener, but only when both PRICE and DISC
        // hold text. QTY may still be empty, and its parse error is then swallowed.
        DISC.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (!PRICE.getText().toString().equals("") && !DISC.getText().toString().equals("")) {
                        Double qty = Double.parseDouble(QTY.getText().toString());
                        Double price = Double.parseDouble(PRICE.getText().toString());
                        Double disc = Double.parseDouble(DISC.getText().toString());

                        Double total = (qty * price) - disc;
                        TOTAL.setText(new DecimalFormat("0.000").format(total));
                        try {
                            TOTAL.setText(mainFunction.ArabicToDecimal(TOTAL.getText().toString()));
                        } catch (Exception ex) {
                            TOTAL.setText(new DecimalFormat("0.000").format(total));
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });

        // For these three companies the first count field is labelled weight and cannot be typed
        // in; QTY is derived from QTY1 and the package factor, and the sub-group row is shown.
        // Other companies hide that row and keep DISC editable.
        if (mainFunction.GetCurrntCompany(this).toUpperCase().equals(MainFunction.CompanyEnum.SOBHAN.toString()) ||
                mainFunction.GetCurrntCompany(this).toUpperCase().equals(MainFunction.CompanyEnum.WARA.toString()) ||
                mainFunction.GetCurrntCompany(this).toUpperCase().equals(MainFunction.CompanyEnum.NAIF.toString())) {
            QTY1LBL.setText("الوزن");
            QTY.setEnabled(false);
            Main2ItemLayout.setVisibility(View.VISIBLE);
        } else {
            Main2ItemLayout.setVisibility(View.GONE);
            DISC.setEnabled(true);
        }

        close.setOnClickListener(view -> {
            finish();
        });

        // Trno and Trty are read without a default, so absent keys leave them null. AccNo keeps
        // its empty default when its key is missing.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            Trno = bundle.getString("Trno");
            Trty = bundle.getString("Trty");
            if (bundle.getString("AccNo") != null) {
                AccNo = bundle.getString("AccNo");
            }
        }

        // A pull restarts the activity with the same intent, so an edited line is loaded again
        // from its extras, not from the server.
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                Log.i("Fav ", "onRefresh called from SwipeRefreshLayout");
                finish();
                startActivity(getIntent());
                swipeLayout.setRefreshing(false);
            }
        });

        // replaceExtras drops every extra, including the AztrdModel list, and only the three
        // invoice keys are put back. The restarted screen therefore opens empty for a new line on
        // the same invoice.
        newh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getIntent().replaceExtras(new Bundle()).putExtra("Trno", Trno).putExtra("Trty", Trty).putExtra("AccNo", AccNo);
                    finish();
                    startActivity(getIntent());
                } catch (Exception ex) {

                }
            }
        });


        // Each change of QTY asks for the customer's discount, and GetDisc1 then refreshes the
        // price or the total. The watcher also fires when code sets QTY: from the QTY1 watcher,
        // the price response, ClearActivty or the loaded line.
        QTY.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    GetDisc1();
                }
            }
        });

        // Derives QTY from the package count when a factor is known: QTY1 3 with PKFACT 12 sets
        // QTY to "36.0". That set fires the QTY watcher, so a discount lookup follows as well as
        // the price refresh or total below. Without a factor, only the price or total is
        // refreshed. A QTY1 that does not parse is ignored silently.
        QTY1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    if (!QTY1.getText().toString().equals("") && (PKFACT != 0)) {
                        try {
                            double QTY1Val = Double.parseDouble(QTY1.getText().toString());
                            Double QTYVal = QTY1Val * PKFACT;
                            QTY.setText(String.valueOf(QTYVal));
                            if (!AllowEditPrc)
                                FillPrc();
                            else
                                CalcTot();
                        } catch (Exception ex) {

                        }

                    } else {
                        if (!AllowEditPrc)
                            FillPrc();
                        else
                            CalcTot();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Checks run in this order: item, quantity, count, then brand. The brand is not required
        // for the company that shows the batch row. Save sends PRICEVal, not the text of PRICE, and
        // DISCEVal while a discount percentage applies, else the discount that DISC shows.
        save.setOnClickListener(view -> {
            if (Item.equals("")) {
                pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                pDialog.setTitleText("يجب إختيار الصنف");
                pDialog.setCancelable(true);
                pDialog.setConfirmText(getString(R.string.ok));
                pDialog.show();
                pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(getResources().getColor(R.color.Overcolor));
            } else if (QTY.getText().toString().equals("")) {
                pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                pDialog.setTitleText("يجب إدخال  الكمية");
                pDialog.setCancelable(true);
                pDialog.setConfirmText(getString(R.string.ok));
                pDialog.show();
                pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(getResources().getColor(R.color.Overcolor));
            } else if (QTY1.getText().toString().equals("")) {
                pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                pDialog.setTitleText("يجب إدخال  العدد");
                pDialog.setCancelable(true);
                pDialog.setConfirmText(getString(R.string.ok));
                pDialog.show();
                pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(getResources().getColor(R.color.Overcolor));
            } else if (Cstcd.equals("") && !mainFunction.GetCurrntCompany(this).toUpperCase().equals(MainFunction.CompanyEnum.NAIF.toString())) {
                pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                pDialog.setTitleText("يجب إدخال العلامةالتجارية");
                pDialog.setCancelable(true);
                pDialog.setConfirmText(getString(R.string.ok));
                pDialog.show();
                pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(getResources().getColor(R.color.Overcolor));
            } else {
                // Item and the texts of QTY, QTY1 and RMRK1 are passed directly. The batch,
                // package, group, brand and price degree come from the fields that SaveDetail
                // reads itself.
                SaveDetail(Trno, Trty, Item, QTY.getText().toString(), QTY1.getText().toString(), PRICEVal,
                        disc != 0 ? DISCEVal : DISC.getText().toString(), RMRK1.getText().toString());
            }
        });
        // In the default state for a new line only save is shown; newh and delete appear further
        // down when an existing line is loaded.
        save.setVisibility(View.VISIBLE);
        newh.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        QTY.setText("1");

        // The spinners are bound to their lists before any lookup has answered; the lists fill
        // later by reference.
        Spinner_MainMainItemCreate();
        Spinner_MainItemCreate();
        Spinner_Create();
        SpinnerFarz_Create();
        Spinner_Create_CstCd();
        Spinner_Create_PriceDegree();
        Spinner_Create_PkId();

        // The group, sub-group, brand and price degree lists are requested once here. Items were
        // requested at the top of onCreate, and the batch and package lists wait for an item.
        FillMainItems();
        FillMainMainItems();
        FillCstCd();
        FillPrcDegree();

        // These resets run after the requests above built their URLs, so those URLs carry whatever
        // the static fields held when onCreate began. The screen itself starts with no selection.
        Cstcd= "";
        Item= "";
        PrcDegree= "";
        MainMainItems= "";
        MainItems= "";

        ItemText.setText("");
        MainItemText.setText("");
        MainMainItemText.setText("");
        CstcdText.setText("");
        PriceDgreeText.setText("");

        IsPrintedLayout.setVisibility(View.GONE);
        // AllowEditPrc is only queued here. Its answer arrives after onCreate, so the price flag
        // is still false while the line below is loaded.
        bundle = getIntent().getExtras();
        AllowEditPrc();
        if (bundle != null) {
            // Only the first line of the list is loaded. Item was emptied above and is assigned
            // after PRICE, QTY and QTY1 are set, so the watchers those sets fire find no item.
            // They send no price or discount request, and the stored price, discount and total
            // stay as loaded.
            aztrd = bundle.getParcelableArrayList("AztrdModel");
            if (aztrd != null) {
                save.setVisibility(View.VISIBLE);
                newh.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                Trno = aztrd.get(0).getTr_no();
                Trty = aztrd.get(0).getTr_ty();
                Pkid = aztrd.get(0).get_PKID();
                // FarzText shows the raw batch code here, not the batch-and-balance label the
                // spinner shows.
                Farz = aztrd.get(0).get_Expdt();
                FarzText.setText(aztrd.get(0).get_Expdt());
                AccNo = aztrd.get(0).get_Acc_no();
                PRICE.setText(String.valueOf(aztrd.get(0).getprc()));
                PRICEVal = String.valueOf(aztrd.get(0).getprc());
                PkidNm.setText(aztrd.get(0).getPkidName());
                QTY.setText(aztrd.get(0).getqty());
                QTY1.setText(aztrd.get(0).getqty1());
                DISC.setText(aztrd.get(0).getDisc());
                DISCEVal = aztrd.get(0).getDisc();
                RMRK1.setText(aztrd.get(0).getRmrK1());
                TOTAL.setText(String.valueOf(aztrd.get(0).getTotal()));
                ItemText.setText(aztrd.get(0).getItmNm());
                MainItemText.setText(aztrd.get(0).getMItmNm());
                // The stored names may be the literal text "null"; the field then stays empty as
                // cleared above.
                if (!aztrd.get(0).getCstNm().equals("null"))
                    CstcdText.setText(aztrd.get(0).getCstNm());
                if (!aztrd.get(0).getPrcDgreeNm().equals("null"))
                    PriceDgreeText.setText(aztrd.get(0).getPrcDgreeNm());
                // Restoring these codes lets save send the same item, brand, sub-group and price
                // degree again without reselecting them.
                Item = aztrd.get(0).getItmCd();
                Cstcd = aztrd.get(0).getCst_cd();
                MainItems = aztrd.get(0).getMItmCd();
                PrcDegree = aztrd.get(0).getPrcDgree();
                LnNo = aztrd.get(0).getLN_NO();
                // A printed line ("1") is shown read-only. The fields, the item, batch, sub-group,
                // brand, package and price degree pickers, the barcode button and save are
                // disabled, and newh and delete are hidden. The else branch re-enables them but
                // leaves QTY as the company check set it.
                if (aztrd.get(0).getPrinted().equals("1")) {
                    IsPrintedLayout.setVisibility(View.VISIBLE);
                    newh.setVisibility(View.GONE);
                    delete.setVisibility(View.GONE);
                    PRICE.setEnabled(false);
                    QTY.setEnabled(false);
                    QTY1.setEnabled(false);
                    DISC.setEnabled(false);
                    RMRK1.setEnabled(false);
                    TOTAL.setEnabled(false);

                    ItemText.setEnabled(false);
                    MainItemText.setEnabled(false);
                    CstcdText.setEnabled(false);
                    PriceDgreeText.setEnabled(false);

                    SpinnerItems.setEnabled(false);
                    SpinnerFarz.setEnabled(false);
                    SpinnerMainItems.setEnabled(false);
                    SpinnerCstcd.setEnabled(false);
                    SpinnerPkid.setEnabled(false);
                    SpinnerPriceDgree.setEnabled(false);

                    save.setEnabled(false);
                    BarCode.setVisibility(View.GONE);
                    BarCode.setEnabled(false);
                } else {
                    IsPrintedLayout.setVisibility(View.GONE);
                    newh.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                    PRICE.setEnabled(true);
                    QTY1.setEnabled(true);
                    RMRK1.setEnabled(true);
                    DISC.setEnabled(true);
                    TOTAL.setEnabled(true);

                    ItemText.setEnabled(true);
                    MainItemText.setEnabled(true);
                    CstcdText.setEnabled(true);
                    PriceDgreeText.setEnabled(true);

                    SpinnerItems.setEnabled(true);
                    SpinnerFarz.setEnabled(true);
                    SpinnerMainItems.setEnabled(true);
                    SpinnerCstcd.setEnabled(true);
                    SpinnerPkid.setEnabled(true);
                    SpinnerPriceDgree.setEnabled(true);

                    save.setEnabled(true);
                    BarCode.setVisibility(View.VISIBLE);
                    BarCode.setEnabled(true);
                }
            }
        }
    }

    /**
     * Deletes the line with a GET carrying the line, invoice, user, location, type and company. A
     * row whose result is the text "true" shows a toast, refreshes the invoice through
     * aztrhInvioce and clears the form for a new line; any other row shows the server's message.
     * The dialog is dismissed on success, on a server message, on a malformed row and on a network
     * error.
     */
    public void DeleteItemFromAztrD(final String TR_NO, String TR_TY, String LN_NO) {
        final ProgressDialog loading = ProgressDialog.show(Invoice_D.this, "حذف صنف", "جارى حذف الصنف", true);
        RequestQueue requestQueue = Volley.newRequestQueue(Invoice_D.this);
        String url = ApiUrl.DeleteItemFromAztrD(mainFunction.GetCurrntApiUrl(this)) + "ln_no=" + LN_NO + "&TR_NO=" + TR_NO
                + "&userId=" + mainFunction.GetCurrntUser(this) + "&loc=" + mainFunction.GetLoc(this) + "&TR_TY=" + TR_TY
                + "&company=" + mainFunction.GetCurrntCompany(this);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jo = response.getJSONObject(i);
                                if (jo.getString("result").equals("true")) {
                                    Toast.makeText(Invoice_D.this, "تم الحذف بنجاح", Toast.LENGTH_SHORT).show();
                                    loading.dismiss();
                                    aztrhInvioce.fillavlbl_fragment(TR_NO, TR_TY, Invoice_D.this);
                                    aztrhInvioce.FillTotal(TR_NO, TR_TY, Invoice_D.this);
                                    ClearActivty();
                                } else {
                                    SweetAlertDialog pDialog = new SweetAlertDialog(Invoice_D.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                                    pDialog.setTitleText(jo.getString("message"));
                                    pDialog.setCancelable(true);
                                    pDialog.setConfirmText(getString(R.string.ok));
                                    pDialog.show();
                                    loading.dismiss();
                                    pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(getResources().getColor(R.color.Overcolor));

                                }
                            } catch (JSONException e) {
                                loading.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Log.d("Error.Response", error.toString());
                    }
                });
        // A 500000 ms timeout with zero retries: the delete is sent once, and the dialog waits up
        // to that long.
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsArrayRequest);
    }

    /**
     * Each readJSON method appends one unselected entry per row, taking the id and name from fixed
     * keys; callers clear the list first. A missing key stops the loop, keeps the rows read so far
     * and skips the adapter notification. The exception is only printed.
     */
    private void readJSONGetPkId(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                KeyPairBoolData h = new KeyPairBoolData();
                h.setId(json_data.getString("pkid"));
                h.setName(json_data.getString("pk_nm_ar"));
                h.setSelected(false);
                arrayListPkId.add(h);
            }
            // Notifies the adapter that SingleSpinnerSearch holds in a static field.
            SingleSpinnerSearch.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void readJSONGetPriceDgree(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                KeyPairBoolData h = new KeyPairBoolData();
                // seq is the id that FillPrc later sends as rank.
                h.setId(json_data.getString("seq"));
                h.setName(json_data.getString("dscr_ar"));
                h.setSelected(false);
                arrayListPrcDegree.add(h);
            }
            SingleSpinnerSearch.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readJSONGetCstcd(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                KeyPairBoolData h = new KeyPairBoolData();
                // cst_cd becomes the brand code that save sends as cstcd.
                h.setId(json_data.getString("cst_cd"));
                h.setName(json_data.getString("cst_nm_ar"));
                h.setSelected(false);
                arrayListCstcd.add(h);
            }
            SingleSpinnerSearch.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readJSONGetItems(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                KeyPairBoolData h = new KeyPairBoolData();
                // itm_cd is the code that save sends as itmCd; the group lists below use the same
                // keys.
                h.setId(json_data.getString("itm_cd"));
                h.setName(json_data.getString("itm_nm_ar"));
                h.setSelected(false);
                arrayListGetItem.add(h);
            }
            SingleSpinnerSearch.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readJSONGetFarz(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                KeyPairBoolData h = new KeyPairBoolData();
                h.setId(json_data.getString("expdt"));
                // The id is the batch code alone, sent on save as expdt; the name adds the batch's
                // balance for display only.
                h.setName("رقم الباتش  " + json_data.getString("expdt") + " / "+ "الرصيد "  +json_data.getString("bal"));
                h.setSelected(false);
                arrayListGetFarz.add(h);
            }
            SingleSpinnerSearch.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readJSONGetMainItems(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                KeyPairBoolData h = new KeyPairBoolData();
                h.setId(json_data.getString("itm_cd"));
                h.setName(json_data.getString("itm_nm_ar"));
                h.setSelected(false);
                arrayListGetMainItem.add(h);
            }
            SingleSpinnerSearch.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readJSONGetMainMainItems(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                KeyPairBoolData h = new KeyPairBoolData();
                h.setId(json_data.getString("itm_cd"));
                h.setName(json_data.getString("itm_nm_ar"));
                h.setSelected(false);
                arrayListGetMainMainItem.add(h);
            }
            SingleSpinnerSearch.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the form for the next line of the same invoice. Trno, Trty, AccNo and LnNo are not
     * touched, while selections and amounts are emptied. The batch and package lists are dropped
     * because they belong to the previous item; the group, item, brand and price degree lists stay
     * loaded.
     */
    private void ClearActivty() {

        // FillPrc turns "0" into an empty package before building its URL.
        Pkid = "0";
        Cstcd = "";
        Farz = "";
        Item = "";
        PrcDegree = "";
        MainMainItems = "";
        MainItems = "";
        // Set once Item is empty, so the QTY watcher asks no discount for the saved line's item.
        QTY.setText("1");

        ItemText.setText("");
        FarzText.setText("");
        MainItemText.setText("");
        MainMainItemText.setText("");
        CstcdText.setText("");
        PriceDgreeText.setText("");
        PkidNm.setText("");

        PRICE.setText("");
        QTY1.setText("");
        DISC.setText("");
        RMRK1.setText("");
        TOTAL.setText("");
        PRICEVal = "";
        DISCEVal = "";
        // Zeroing the percentage keeps CalcTot from writing a discount for the next item until
        // GetDisc1 returns one.
        disc = 0.0;

        arrayListGetFarz.clear();
        arrayListPkId.clear();
    }

    /**
     * The visible text acts as the trigger: tapping it opens the hidden searchable spinner bound
     * to the group list.
     */
    public void Spinner_MainMainItemCreate() {
        SpinnerMainMainItems = findViewById(R.id.MainMainSpinnerItems);
        MainMainItemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpinnerMainMainItems.performClick();
            }
        });


        // The listener walks the full list it receives and applies each entry marked selected.
        SpinnerMainMainItems.setItems(arrayListGetMainMainItem, -1, new SpinnerListener() {

            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {

                if (arrayListGetMainMainItem.size() == 0) //When The List Is Empty Then Make Request Again To Fill The Array Values
                    FillMainMainItems();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        Log.i("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                        Log.d("ContentValues", "onItemsSelected:getName  " + items.get(i).getName());
                        MainMainItemText.setText(items.get(i).getName());
                        // Choosing a top-level group reloads the sub-groups and the items.
                        // FillItems uses this code when no sub-group is chosen; the sub-group
                        // (or group code) of an earlier choice no longer applies.
                        MainMainItems = String.valueOf(items.get(i).getId());
                        MainItems = "";
                        MainItemText.setText("");
                        FillMainItems();
                        FillItems();
                    }
                }
            }
        });
    }

    public void Spinner_MainItemCreate() {
        SpinnerMainItems = findViewById(R.id.MainSpinnerItems);
        MainItemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpinnerMainItems.performClick();
            }
        });


        // Choosing a sub-group reloads only the item list; the top-level group and the current
        // item stay as they are.
        SpinnerMainItems.setItems(arrayListGetMainItem, -1, new SpinnerListener() {

            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {

                if (arrayListGetMainItem.size() == 0) //When The List Is Empty Then Make Request Again To Fill The Array Values
                    FillMainItems();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        Log.i("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                        Log.d("ContentValues", "onItemsSelected:getName  " + items.get(i).getName());
                        MainItemText.setText(items.get(i).getName());
                        MainItems = String.valueOf(items.get(i).getId());
                        FillItems();
                    }
                }
            }
        });
    }

    public void Spinner_Create() {
        SpinnerItems = findViewById(R.id.SpinnerItems);
        ItemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpinnerItems.performClick();
            }
        });


        // Choosing an item empties the batch and package choices of the previous item before the
        // lookups run. FillPrc goes out with no package, and GetDisc1 then refreshes the price
        // again or the total. The brand is looked up only if none is chosen yet, so a brand picked
        // earlier stays.
        SpinnerItems.setItems(arrayListGetItem, -1, new SpinnerListener() {

            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {

                if (arrayListGetItem.size() == 0) //When The List Is Empty Then Make Request Again To Fill The Array Values
                    FillItems();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        Log.i("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                        Log.d("ContentValues", "onItemsSelected:getName  " + items.get(i).getName());
                        ItemText.setText(items.get(i).getName());
                        Item = String.valueOf(items.get(i).getId());
                        Farz = "";
                        FarzText.setText("");
                        arrayListGetFarz.clear();
                        Pkid = "";
                        PkidNm.setText("");
                        arrayListPkId.clear();
                        FillPrc();
                        FillFarz();
                        GetCstFromItm_Cd();
                        GetDisc1();
                        FillPkId();
                    }
                }
            }
        });
    }

    public void SpinnerFarz_Create() {
        SpinnerFarz = findViewById(R.id.SpinnerFarz);
        FarzText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpinnerFarz.performClick();
            }
        });
        // This stores the batch code used on save; no request in this class depends on it.
        SpinnerFarz.setItems(arrayListGetFarz, -1, new SpinnerListener() {

            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {

                if (arrayListGetFarz.size() == 0)
                    FillFarz();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        Log.i("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                        Log.d("ContentValues", "onItemsSelected:getName  " + items.get(i).getName());
                        FarzText.setText(items.get(i).getName());
                        Farz = String.valueOf(items.get(i).getId());
                    }
                }
            }
        });
    }

    public void Spinner_Create_CstCd() {
        SpinnerCstcd = findViewById(R.id.SpinnerCstcd);
        CstcdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpinnerCstcd.performClick();
            }
        });


        // A manual brand choice also stops GetCstFromItm_Cd from replacing it on later item
        // choices or scans.
        SpinnerCstcd.setItems(arrayListCstcd, -1, new SpinnerListener() {

            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {

                if (arrayListCstcd.size() == 0) //When The List Is Empty Then Make Request Again To Fill The Array Values
                    FillCstCd();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        Log.i("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                        Log.d("ContentValues", "onItemsSelected:getName  " + items.get(i).getName());
                        CstcdText.setText(items.get(i).getName());
                        Cstcd = String.valueOf(items.get(i).getId());
                    }
                }
            }
        });
    }

    public void Spinner_Create_PriceDegree() {
        SpinnerPriceDgree = findViewById(R.id.SpinnerPriceDgree);
        PriceDgreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpinnerPriceDgree.performClick();
            }
        });


        // The price degree is sent as rank, so changing it asks for the price again.
        SpinnerPriceDgree.setItems(arrayListPrcDegree, -1, new SpinnerListener() {

            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {

                if (arrayListPrcDegree.size() == 0) //When The List Is Empty Then Make Request Again To Fill The Array Values
                    FillPrcDegree();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        Log.i("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                        Log.d("ContentValues", "onItemsSelected:getName  " + items.get(i).getName());
                        PriceDgreeText.setText(items.get(i).getName());
                        PrcDegree = String.valueOf(items.get(i).getId());
                        FillPrc();
                    }
                }
            }
        });
    }

    public void Spinner_Create_PkId() {
        SpinnerPkid = findViewById(R.id.SpinnerPkid);
        PkidNm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpinnerPkid.performClick();
            }
        });


        // Choosing a package asks for the price of that package; the response may also change
        // PKFACT and, through it, QTY.
        SpinnerPkid.setItems(arrayListPkId, -1, new SpinnerListener() {

            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {

                if (arrayListPkId.size() == 0) //When The List Is Empty Then Make Request Again To Fill The Array Values
                    FillPkId();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        Log.i("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                        Log.d("ContentValues", "onItemsSelected:getName  " + items.get(i).getName());
                        PkidNm.setText(items.get(i).getName());
                        Pkid = String.valueOf(items.get(i).getId());
                        FillPrc();
                    }
                }
            }
        });
    }

    /**
     * Loads the brand list for the company. The listener clears the list first, so each response
     * replaces the entries instead of appending to them.
     */
    private void FillCstCd() {
        RequestQueue requestQueue = Volley.newRequestQueue(Invoice_D.this);
        // Spaces in the URL are escaped as %20; no other character is encoded.
        String url = ApiUrl.GetAzCsts(mainFunction.GetCurrntApiUrl(this)) + "company=" + mainFunction.GetCurrntCompany(this);
        /* replace all white space with %20*/
        url = url.replaceAll(" ", "%20");

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        arrayListCstcd.clear();
                        if (arrayListCstcd.size() == 0) {
                            Log.d("Response", response.toString());
                            readJSONGetCstcd(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
        requestQueue.add(jsArrayRequest);
        requestQueue.add(jsArrayRequest);
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Loads the items under the chosen sub-group, or under the top-level group when no sub-group
     * is set. That fallback writes the group code into MainItems itself: group "10" with no
     * sub-group sends mitm_cd=10 here and mitmcd=10 on save.
     */
    private void FillItems() {
        if (MainItems == "")
            MainItems = MainMainItems;

        RequestQueue requestQueue = Volley.newRequestQueue(Invoice_D.this);
        String url = ApiUrl.GetAZITMS(mainFunction.GetCurrntApiUrl(this)) + "mitm_cd=" + MainItems
                + "&company=" + mainFunction.GetCurrntCompany(this) + "&Loc=" + mainFunction.GetLoc(this);
        /* replace all white space with %20*/
        url = url.replaceAll(" ", "%20");

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(JSONArray response) {
                        arrayListGetItem.clear();
                        if (arrayListGetItem.size() == 0) {
                            Log.d("Response", response.toString());
                            readJSONGetItems(response);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
        requestQueue.add(jsArrayRequest);
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Loads the batches of the current item at this location. It is called after an item is picked
     * and again when the batch spinner is used with an empty list.
     */
    private void FillFarz() {
        RequestQueue requestQueue = Volley.newRequestQueue(Invoice_D.this);
        String url = ApiUrl.GetExpdt(mainFunction.GetCurrntApiUrl(this)) + "itm_cd=" + Item
                + "&company=" + mainFunction.GetCurrntCompany(this) + "&loc=" + mainFunction.GetLoc(this);
        /* replace all white space with %20*/
        url = url.replaceAll(" ", "%20");

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        arrayListGetFarz.clear();
                        if (arrayListGetFarz.size() == 0)
                        {
                            Log.d("Response", response.toString());
                            readJSONGetFarz(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
        requestQueue.add(jsArrayRequest);
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Fills the brand from the item only when an item is set and no brand is chosen. Each row with
     * a non-empty cstcd overwrites the code and the shown name, so the last such row wins; a row
     * missing a key is logged and skipped.
     */
    private void GetCstFromItm_Cd() {
        if (Item.equals(""))
            return;
        if (!Cstcd.equals(""))
            return;
        RequestQueue requestQueue = Volley.newRequestQueue(Invoice_D.this);
        String url = ApiUrl.GetCstFromItm_Cd(mainFunction.GetCurrntApiUrl(this)) + "itm_cd=" + Item
                + "&company=" + mainFunction.GetCurrntCompany(this);
        /* replace all white space with %20*/
        url = url.replaceAll(" ", "%20");
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jo = response.getJSONObject(i);
                                if (!jo.getString("cstcd").equals("")) {
                                    Cstcd = jo.getString("cstcd");
                                    CstcdText.setText(jo.getString("cstnm"));
                                }
                            } catch (Exception e) {
                                Log.d("Error.Response", e.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
        requestQueue.add(jsArrayRequest);
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Fetches the customer's discount percentage for the item and needs both an item and an
     * account number. Each row stores DiscPrecent in disc and then refreshes: FillPrc while price
     * editing is off, CalcTot otherwise. A bad row or a network error still refreshes, using the
     * percentage already held; an empty array changes nothing.
     */
    private void GetDisc1() {

        if (Item.equals(""))
            return;

        if (AccNo.equals(""))
            return;

        String url = ApiUrl.GetDisc1(mainFunction.GetCurrntApiUrl(this)) + "itm_cd=" + Item + "&accNo=" + AccNo
                + "&company=" + mainFunction.GetCurrntCompany(this);
        /* replace all white space with %20*/
        url = url.replaceAll(" ", "%20");

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jo = response.getJSONObject(i);
                                disc = jo.getDouble("DiscPrecent");
                                if (!AllowEditPrc)
                                    FillPrc();
                                else
                                    CalcTot();
                            } catch (Exception e) {
                                Log.d("Error.Response", e.toString());
                                if (!AllowEditPrc)
                                    FillPrc();
                                else
                                    CalcTot();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!AllowEditPrc)
                            FillPrc();
                        else
                            CalcTot();
                        Log.d("Error.Response", error.toString());
                    }
                });
        // This request goes through the shared MySingleton queue, not a new queue.
        MySingleton.getMinstance(Invoice_D.this).addRequestQueuex(jsArrayRequest);
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Loads the packages of the current item. The key here is itmcd, and no location is sent.
     */
    private void FillPkId() {
        RequestQueue requestQueue = Volley.newRequestQueue(Invoice_D.this);
        String url = ApiUrl.GetPkId(mainFunction.GetCurrntApiUrl(this)) + "itmcd=" + Item + "&" + "company=" + mainFunction.GetCurrntCompany(this);
        /* replace all white space with %20*/
        url = url.replaceAll(" ", "%20");
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        arrayListPkId.clear();
                        if (arrayListPkId.size() == 0)
                        {
                            Log.d("Response", response.toString());
                            readJSONGetPkId(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
        requestQueue.add(jsArrayRequest);
        requestQueue.add(jsArrayRequest);
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Asks whether this user may edit prices for this location and invoice type. On success,
     * allowEditPrc enables or disables PRICE. On an unparseable reply or a network error, the flag
     * stays false and PRICE keeps its state.
     */
    void AllowEditPrc() {

        String url = ApiUrl.AllowEditPrc(mainFunction.GetCurrntApiUrl(this))
                + "&company=" + mainFunction.GetCurrntCompany(this)
                + "&loc=" + mainFunction.GetLoc(this)
                + "&trty=" + Trty
                + "&userid=" + mainFunction.GetCurrntUser(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean successBool = jsonObject.getBoolean("success");
                    if (successBool.equals(true)) {
                        AllowEditPrc = true;
                        PRICE.setEnabled(jsonObject.getBoolean("allowEditPrc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ContentValues", "onResponse: " + error);
            }
        }) {
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Like the discount and price lookups, this one goes through the shared MySingleton queue,
        // here with a 50000 ms timeout and no retries.
        MySingleton.getMinstance(Invoice_D.this).addRequestQueuex(stringRequest);
    }

    /**
     * Loads the price degree list for the company and replaces the list's entries on each
     * response.
     */
    private void FillPrcDegree() {
        RequestQueue requestQueue = Volley.newRequestQueue(Invoice_D.this);
        String url = ApiUrl.GetPriceDegree(mainFunction.GetCurrntApiUrl(this)) + "company=" + mainFunction.GetCurrntCompany(this);
        /* replace all white space with %20*/
        url = url.replaceAll(" ", "%20");

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        arrayListPrcDegree.clear();
                        if (arrayListPrcDegree.size() == 0) {
                            Log.d("Response", response.toString());
                            readJSONGetPriceDgree(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
        requestQueue.add(jsArrayRequest);
        requestQueue.add(jsArrayRequest);
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Loads the top-level groups for this invoice type and location.
     */
    private void FillMainMainItems() {
        RequestQueue requestQueue = Volley.newRequestQueue(Invoice_D.this);
        String url = ApiUrl.GetMainMainAZITMS(mainFunction.GetCurrntApiUrl(this))
                + "&trty=" + Trty
                + "&company=" + mainFunction.GetCurrntCompany(this)
                + "&Loc=" + mainFunction.GetLoc(this);
        /* replace all white space with %20*/
        url = url.replaceAll(" ", "%20");
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        arrayListGetMainMainItem.clear();
                        if (arrayListGetMainMainItem.size() == 0)
                        {
                            Log.d("Response", response.toString());
                            readJSONGetMainMainItems(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
        requestQueue.add(jsArrayRequest);
        requestQueue.add(jsArrayRequest);
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Loads the sub-groups of MainMainItems; the group spinner calls it again after each group
     * choice. An empty MainMainItems sends an empty mitmcd.
     */
    private void FillMainItems() {
        RequestQueue requestQueue = Volley.newRequestQueue(Invoice_D.this);
        String url = ApiUrl.GetMainAZITMS(mainFunction.GetCurrntApiUrl(this)) + "mitmcd=" + MainMainItems + "&company=" + mainFunction.GetCurrntCompany(this)
                + "&Loc=" + mainFunction.GetLoc(this);
        /* replace all white space with %20*/
        url = url.replaceAll(" ", "%20");
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        arrayListGetMainItem.clear();
                        if (arrayListGetMainItem.size() == 0)
                        {
                            Log.d("Response", response.toString());
                            readJSONGetMainItems(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
        requestQueue.add(jsArrayRequest);
        requestQueue.add(jsArrayRequest);
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Inserts the line with a GET whose query holds the line's values. Only the remark is
     * URL-encoded; the other values go in as they are. cshCd is fixed at 0. The progress dialog is
     * cancelable, and no retry policy is set, so Volley's default applies.
     */
    private void SaveDetail(String Trno, String Trty, String Itmcd, String Qty, String Qty1, String Prc,
                            String Discount, String Rmrk1) {
        SpannableStringBuilder savingText = new SpannableStringBuilder(this.getString(R.string.Saving));
        savingText.setSpan(tf, 0, savingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog = ProgressDialog.show(this, null, savingText, true, true);
        RequestQueue requestQueue = Volley.newRequestQueue(Invoice_D.this);
        String url = ApiUrl.InsertAztrd(mainFunction.GetCurrntApiUrl(this))
                + "trNo=" + Trno
                + "&loc=" + mainFunction.GetLoc(this)
                + "&LnNo=" + LnNo
                + "&trTy=" + Trty
                + "&itmCd=" + Itmcd
                + "&cshCd=0"
                + "&expdt=" + Farz
                + "&qty=" + Qty
                + "&mitmcd=" + MainItems
                + "&pkid=" + Pkid
                + "&qty1=" + Qty1
                + "&prc=" + Prc
                + "&disc=" + Discount
                + "&rmrk1=" + Uri.encode(Rmrk1)
                + "&prcDegree=" + PrcDegree
                + "&accNo=" + AccNo
                + "&pkPrc=" + PKPRC
                + "&cstcd=" + Cstcd
                + "&userId=" + mainFunction.GetCurrntUser(this)
                + "&company=" + mainFunction.GetCurrntCompany(this);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        // Each row dismisses the dialog. A true result clears the form for the
                        // next line while keeping the invoice. A false one shows the server's
                        // message and leaves the form as entered so it can be corrected.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                progressDialog.dismiss();
                                JSONObject js = response.getJSONObject(i);
                                if (js.getBoolean("result")) {
                                    Toast.makeText(Invoice_D.this, "تم الإضافة بنجاح", Toast.LENGTH_SHORT).show();
                                    ClearActivty();
                                } else {
                                    SweetAlertDialog pDialog = new SweetAlertDialog(Invoice_D.this, SweetAlertDialog.WARNING_TYPE);
                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                                    pDialog.setTitleText(js.getString("message"));
                                    pDialog.setCancelable(true);
                                    pDialog.setConfirmText(getString(R.string.ok));
                                    pDialog.show();
                                    pDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).setBackgroundColor(getResources().getColor(R.color.Overcolor));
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
                        Log.d("Error.Response", error.toString());
                        progressDialog.dismiss();
                    }
                });
        requestQueue.add(jsArrayRequest);
    }

    /**
     * Looks up a scanned barcode. A true result selects the item and requests its price and brand.
     * Unlike a spinner choice, it does not reset the batch or package or load their lists, and it
     * does not fetch the discount.
     */
    private void CheckSingleItems(String itm_cd) {
        RequestQueue requestQueue = Volley.newRequestQueue(Invoice_D.this);
        String url = ApiUrl.CheckSingleItems(mainFunction.GetCurrntApiUrl(this))
                + "itmCd=" + itm_cd
                + "&loc=" + mainFunction.GetLoc(this)
                + "&company=" + mainFunction.GetCurrntCompany(this);
        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject js = response.getJSONObject(i);
                                if (js.getBoolean("result")) {
                                    ItemText.setText(js.getString("itmnm"));
                                    Item = js.getString("itmcd");
                                    FillPrc();
                                    GetCstFromItm_Cd();
                                } else {
                                    Toast.makeText(Invoice_D.this, "عفوا صنف غير موجود", Toast.LENGTH_SHORT).show();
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
                        // The progress dialog only exists once a save has been started
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                });
        requestQueue.add(jsArrayRequest);
    }

    /**
     * Asks the server for the item's price for the invoice, package, price degree and current QTY
     * text; with no item, nothing is sent.
     */
    void FillPrc() {
        if (Pkid.equals("0"))
            Pkid = "";
        if (Item.equals(""))
            return;
        String url = ApiUrl.GetPrice(mainFunction.GetCurrntApiUrl(this)) + "trno=" + Trno
                + "&trty=" + Trty
                + "&loc=" + mainFunction.GetLoc(this)
                + "&pkid=" + Pkid
                + "&itm_cd=" + Item
                + "&rank=" + PrcDegree
                + "&qty=" + QTY.getText()
                + "&company=" + mainFunction.GetCurrntCompany(this);

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject js = response.getJSONObject(i);
                                // The returned price is stored both as PKPRC, sent on save, and as
                                // PRICEVal, the value that CalcTot and save use.
                                double prc = js.getDouble("price");
                                PKPRC = prc;
                                PRICEVal = ArabicToEnglishConverter.convertArabicToEnglish(String.valueOf(prc));
                                try {
                                    PRICEVal = new DecimalFormat("0.000").format(PRICEVal);
                                    PRICE.setText(new DecimalFormat("0.000").format(PRICEVal));
                                } catch (Exception ex) {
                                    PRICE.setText(String.valueOf(prc));
                                }
                                // The total is recomputed with the new price before the package
                                // fields are updated.
                                CalcTot();
                                // When pkidname is the literal text "null", Pkid and its shown
                                // name stay as they were.
                                if (!js.getString("pkidname").equals("null")) {
                                    Pkid = js.getString("pkid");
                                    PkidNm.setText(js.getString("pkidname"));
                                }
                                // Only these companies work with a package factor
                                if (!mainFunction.GetCurrntCompany(Invoice_D.this).toUpperCase().equals(MainFunction.CompanyEnum.SOBHAN.toString()) &&
                                        !mainFunction.GetCurrntCompany(Invoice_D.this).toUpperCase().equals(MainFunction.CompanyEnum.WARA.toString()) &&
                                        !mainFunction.GetCurrntCompany(Invoice_D.this).toUpperCase().equals(MainFunction.CompanyEnum.NAIF.toString())) {
                                    continue;
                                }
                                // Example: a pkfact of 12 makes a later QTY1 of 3 give a QTY of
                                // 36.0.
                                PKFACT = js.getDouble("pkfact");
                            } catch (Exception e) {
                                Log.d("Error.ExceptionGetPrice", e.toString());
                                continue;
                            }
                            // After a new factor arrives, QTY is re-derived from QTY1 the same way
                            // the QTY1 watcher does it. It is set only when that changes it: each
                            // set starts a new discount and price round, which would never end.
                            try {
                                if (!QTY1.getText().toString().equals("")) {
                                    double QTY1Val = Double.parseDouble(QTY1.getText().toString());
                                    Double QTYVal = QTY1Val * PKFACT;
                                    // Example: QTY1 "3" and PKFACT 12 give a QTYVal of 36.0, whose
                                    // text "36.0" is compared with QTY. If the QTY1 watcher
                                    // already wrote "36.0", nothing is set.
                                    if (!String.valueOf(QTYVal).equals(QTY.getText().toString()))
                                        QTY.setText(String.valueOf(QTYVal));
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                });
        MySingleton.getMinstance(Invoice_D.this).addRequestQueuex(jsArrayRequest);
    }

    /**
     * Builds the line total from QTY and PRICEVal and applies the discount percentage in disc.
     * Example: QTY 4, price 2.500, disc 10 gives discVal 1.0, DISC shows "1", DISCEVal is "1.000"
     * and TOTAL is 9.000. When disc is 0, DISC and DISCEVal keep their earlier values (the line's
     * own: ClearActivty empties them for each new line).
     */
    private void CalcTot() {
        // With no price yet, from either the lookup or typing, the total is left untouched.
        if (PRICEVal == null)
            return;

        if (PRICEVal.equals(""))
            return;

        try {
            // Normalises the price to three decimals, so a typed "2.5" becomes "2.500" in
            // PRICEVal.
            PRICEVal = new DecimalFormat("0.000").format(Double.parseDouble(PRICEVal));
            PRICE.setText(new DecimalFormat("0.000").format(PRICEVal));
        }
        catch (Exception ex) {

        }
        PRICEVal = ArabicToEnglishConverter.convertArabicToEnglish(String.valueOf(PRICEVal));
        // A QTY or PRICEVal that does not parse (QTY cleared, a price typed as only a separator)
        // leaves TOTAL as it is.
        Double total;
        try {
            total = Double.parseDouble(QTY.getText().toString()) * Double.parseDouble(PRICEVal);
        } catch (NumberFormatException ex) {
            return;
        }
        try {
            // Unlike the PRICE and DISC focus listeners, which subtract the amount typed in DISC,
            // this path subtracts only the amount derived from the percentage.
            if (disc != 0) {
                discVal = (disc / 100) * total;
                // ##.### drops trailing zeros, so 1.25 shows as "1.25" and 1.0 as "1"; DISCEVal
                // keeps the three-decimal form for save.
                DISC.setText(new DecimalFormat("##.###").format(discVal));
                total = total - discVal;
                DISCEVal = new DecimalFormat("0.000").format(discVal);
                DISCEVal = ArabicToEnglishConverter.convertArabicToEnglish(String.valueOf(DISCEVal));
            }
        } catch (Exception e) {
            // A failure here shows its message as a toast, and the total as computed so far is
            // still written below.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // The decimal separator of DecimalFormat follows the default locale. ArabicToDecimal then
        // rewrites the text, and the plain text is restored if it throws.
        TOTAL.setText(new DecimalFormat("0.000").format(total));
        try {
            TOTAL.setText(mainFunction.ArabicToDecimal(TOTAL.getText().toString()));
        } catch (Exception ex) {
            TOTAL.setText(new DecimalFormat("0.000").format(total));
        }
    }

    /**
     * Holds the last scanned barcode content; it is kept after the lookup.
     */
    String codeContent;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for any request code other than the scanner's, and that
        // case shows the toast.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            //we have a result
            codeContent = scanningResult.getContents();
            codeFormat = scanningResult.getFormatName();
            // The scanned content is the code sent to CheckSingleItems.
            CheckSingleItems(codeContent);
        } else {
            Toast.makeText(getApplicationContext(),
                    "No scan data received!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The barcode button calls this. Without the camera permission it only requests it (request
     * code 112) and does not start a scan in this call.
     */
    public void startBarcodeScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("Permission State", "" + ContextCompat.checkSelfPermission(Invoice_D.this, Manifest.permission.CAMERA));
            if (ActivityCompat.checkSelfPermission(Invoice_D.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                IntentIntegrator integrator = new IntentIntegrator(Invoice_D.this);
                // Only one-dimensional barcode formats are accepted; the result comes back through
                // onActivityResult.
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setPrompt(getString(R.string.scan_bar_code));
                integrator.setCameraId(0);  // Use a specific camera of the device
                integrator.initiateScan();
            } else {
                ActivityCompat.requestPermissions(Invoice_D.this, new String[]{Manifest.permission.CAMERA}, 112);
            }
        } else {
            // Before Android 6.0 the camera permission is granted at install time, so the scan
            // starts directly.
            IntentIntegrator integrator = new IntentIntegrator(Invoice_D.this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setPrompt(getString(R.string.scan_bar_code));
            integrator.setCameraId(0);  // Use a specific camera of the device
            integrator.initiateScan();
        }
    }
}
