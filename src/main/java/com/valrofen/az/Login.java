/*
 * Runs the login screen as a chain of GET requests, each started only from the success callback of
 * the one before. GetApiMainUrl takes company, user id and password from the form or from a
 * saved-credential tile and looks up the company's API base URL, which MainFunction stores.
 * Loginusr checks the credentials against that URL and fills the static session fields.
 * CheckCurrentDeviseState checks this device's Android ID, and ShowIcons loads per-company feature
 * flags and links, then persists everything through setUserLogin and opens MainActivity. onCreate
 * first writes a logged-out state, so every visit to this screen starts from an empty session.
 */
package com.valrofen.az;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrofen.az.Adpater.AdpterPassword;
import com.valrofen.az.Items.Password;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network callbacks read instance fields (usrId, password, dialog, the form views), so each
 * step after the first relies on the same Login instance that started GetApiMainUrl.
 */
public class Login  extends Activity {

     LinearLayout LayoutSavePassword;
    TextInputLayout input_layout_password;
    TextView forget_psw;
    TextView NewDevice;
    /**
     * Starts as ApiUrl.DOMAIN and is overwritten by the "apiurl" value returned by the company
     * lookup.
     */
    public static String ApiMainUrl = ApiUrl.DOMAIN;
    MainFunction mainFunction = new MainFunction();
    /**
     * Created only in GetApiMainUrl and dismissed by later steps and error handlers, which assume
     * GetApiMainUrl has already run on this instance.
     */
    private ProgressDialog dialog;
    Button LoginBtn;
    /**
     * Each static accessor below reassigns this to the "userLogin" preferences file before using
     * it.
     */
    public static SharedPreferences sharedPref;
    /**
     * Session values are static so that the static setUserLogin can write them. They are filled by
     * Loginusr's success path and hold their defaults until then.
     */
    private static String Token = "";
    private static String Email = "";
    private static int SeclVL = 0;
    private static String Mobil =  "";
    private static String UserId =  "";
    private static String UserPhoto = "";
    private static String UserNM =  "";
    private static String Passwrd =  "";
    private static String Company =  "";
    EditText CompnayName, UsrID, PasswordText;
    CheckBox SavePassword;
    /**
     * Credentials of the current attempt, set in GetApiMainUrl and read later by Loginusr and
     * CheckCurrentDeviseState when their requests are built.
     */
    String usrId = "";
    String password = "";
    /**
     * No method of this class assigns it, so it stays false and that is the isEnglish value
     * setUserLogin stores.
     */
    private static Boolean _isEnglish = false;
    Typeface tf;
    RecyclerView recyclerView;
    AdpterPassword adapter;
    /**
     * Saved credentials loaded in onCreate. A successful login with SavePassword checked appends
     * to it before the list is saved.
     */
    ArrayList<Password> gridArrayPassword = new ArrayList<Password>();
    /**
     * All flags default to true and keep that value until ShowIcons overwrites them from the
     * server response. setUserLogin writes them under keys of the same names.
     */
    private static Boolean ShowRecepitCreate = true , ShowInvoiceBuy = true, ShowInvoiceViewBuy = true,
            ShowInvoiceReturn = true, ShowInvoiceViewReturn = true, ShowRecepitView = true,
            ShowItems = true, ShowItemsQuery = true, ShowInvoice = true, ShowInvoiceView = true,
            ShowAboutUs = true, ShowAboutApplication = true,  ShowNotification = true,
            ShowAddTasks = true, ShowViewTasks = true;
    /**
     * These stay null until ShowIcons fills them, so a setUserLogin call made before then stores
     * null for the five link strings.
     */
    private static String ClientLogo, CallNumber, LinkedUrl, FacebookUrl, WebsiteUrl;
    private static Double CurrentVersionAndroid;

    /**
     * Returns the stored language flag, or false when the key is absent, and replaces the shared
     * sharedPref as a side effect.
     */
    public static Boolean getUserLang(Context context){
        sharedPref = context.getSharedPreferences
                ("userLogin", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("isEnglish", false);
    }

    /**
     * Returns false when no login has been stored yet, since false is the default passed to
     * getBoolean.
     */
    public static Boolean getIsLogin(Context context){
        sharedPref = context.getSharedPreferences
                ("userLogin", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("islogin", false);
    }
    /**
     * Writes a full snapshot of the current static fields, not just the two arguments. Called from
     * onCreate, it stores Token "" (reset just before), the flag defaults and null links; called
     * from ShowIcons, it stores the server values.
     */
    public static void setUserLogin(Boolean isLogin, Boolean isEnglish, Context context){
        sharedPref = context.getSharedPreferences
                ("userLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clearing first drops every key from an earlier session, including keys this method does
        // not rewrite.
        editor.clear();
        editor.putBoolean("islogin", isLogin);
        editor.putBoolean("isEnglish", isEnglish);
        editor.putString("Token", Token);
        editor.putString("Company", Company);
        editor.putString("UserNM", UserNM);
        editor.putString("Mobil", Mobil);
        editor.putString("UserPhoto", UserPhoto);
        editor.putString("Email", Email);
        editor.putInt("SECLVL", SeclVL);
        editor.putString("UserId", UserId);
        editor.putBoolean("ShowInvoiceViewBuy", ShowInvoiceViewBuy);
        editor.putBoolean("ShowInvoiceBuy", ShowInvoiceBuy);
        editor.putBoolean("ShowInvoiceReturn", ShowInvoiceReturn);
        editor.putBoolean("ShowInvoiceViewReturn", ShowInvoiceViewReturn);
        editor.putBoolean("ShowRecepitCreate", ShowRecepitCreate);
        editor.putBoolean("ShowRecepitView", ShowRecepitView);
        editor.putBoolean("ShowItems", ShowItems);
        editor.putBoolean("ShowItemsQuery", ShowItemsQuery);
        editor.putBoolean("ShowInvoice", ShowInvoice);
        editor.putBoolean("ShowInvoiceView", ShowInvoiceView);
        editor.putBoolean("ShowAboutApplication", ShowAboutApplication);
        editor.putBoolean("ShowViewTasks", ShowViewTasks);
        editor.putBoolean("ShowAddTasks", ShowAddTasks);
        editor.putBoolean("ShowAboutUs", ShowAboutUs);
        editor.putBoolean("ShowNotification", ShowNotification);
        editor.putString("ClientLogo", ClientLogo);
        editor.putString("CallNumber", CallNumber);
        editor.putString("LinkedUrl", LinkedUrl);
        editor.putString("FacebookUrl", FacebookUrl);
        editor.putString("WebsiteUrl", WebsiteUrl);

        // apply queues an asynchronous write, and commit then writes synchronously, so the file is
        // updated by the time this method returns.
        editor.apply();
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The font is loaded once here and applied to the password field, button, checkbox and
        // both text links.
        tf = Typeface.createFromAsset(this.getAssets(), "fonts/cairounbold.ttf");
        mainFunction = new MainFunction();
        CompnayName = (EditText) findViewById(R.id.CompnayName);
        UsrID = (EditText) findViewById(R.id.UsrID);
        LayoutSavePassword = (LinearLayout) findViewById(R.id.LayoutSavePassword);
        input_layout_password = (TextInputLayout) findViewById(R.id.tpwd1);
        input_layout_password.setTypeface(tf);
        PasswordText = (EditText) findViewById(R.id.Password);
        PasswordText.setTypeface(tf);
        LoginBtn = (Button) findViewById(R.id.LoginBtn);
        LoginBtn.setTypeface(tf);
        LoginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A null Password tells GetApiMainUrl to read company, user id and password from
                // the three text fields.
                GetApiMainUrl(null, Login.this);
            }
        });

        SavePassword = (CheckBox) findViewById(R.id.SavePassword);
        SavePassword.setTypeface(tf);
        forget_psw = (TextView)findViewById(R.id.forget_psw);
        forget_psw.setTypeface(tf);
        forget_psw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Login.this, ForgetPass.class);
                startActivity(intent);
            }
        });

        NewDevice = (TextView)findViewById(R.id.NewDevice);
        NewDevice.setTypeface(tf);
        NewDevice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Login.this, Registration.class);
                startActivity(intent);
            }
        });

        // Reset so that the setUserLogin call at the end of onCreate stores an empty token.
        Token = "";

        recyclerView = (RecyclerView) findViewById(R.id.PasswordRecycleview);
        // If the saved data fails to parse, the list keeps its initial empty instance, so the
        // saved-password section is hidden below.
        try {
            gridArrayPassword = mainFunction.GetPasswordData(Login.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The saved-credentials section is shown only when at least one entry was loaded.
        if(gridArrayPassword.size() > 0)
        {
            LayoutSavePassword.setVisibility(View.VISIBLE);
        }else
        {
            LayoutSavePassword.setVisibility(View.GONE);
        }
        adapter = new AdpterPassword(this, R.layout.password_template,
                gridArrayPassword);
        recyclerView.setAdapter(adapter);

        // Three saved-credential tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));

        // Stores a logged-out session, and setUserLogin's clear() removes any earlier token, user
        // data and flags.
        setUserLogin(false, _isEnglish, getApplicationContext());
        Login.this.getSharedPreferences("Loc", Context.MODE_PRIVATE).edit().remove("Loc").commit();
        // Removes a key named "userLogin" inside the "userLogin" file. setUserLogin writes no key
        // of that name.
        Login.this.getSharedPreferences( "userLogin",Context.MODE_PRIVATE).edit().remove( "userLogin" ).commit();
    }

    /**
     * First step of the chain. With password_Main null the values come from the form, otherwise
     * from the saved entry. After validation, a successful lookup passes control to Loginusr for
     * each returned element.
     */
    public void GetApiMainUrl(Password password_Main, final Context context) {
        // Cancelable progress dialog that stays up across the lookup and is dismissed by the
        // response or error handlers.
        dialog = ProgressDialog.show(context, context.getString(R.string.Logging),
                context.getString(R.string.LoggingNow), true);
        dialog.setCancelable(true);
        if(password_Main == null) {
            Company = CompnayName.getText().toString().trim();
            usrId = UsrID.getText().toString().trim();
            password = PasswordText.getText().toString().trim();
        }else
        {
            Company = password_Main.GetCompany();
            usrId = password_Main.GetUserId();
            password = password_Main.GetPassword();
        }

        // Static copy of the password for this attempt.
        Passwrd = password;

        // The company check stands apart from the user id and password chain. With company and
        // user id both empty, both fields get errors and focus ends on the user id field. The
        // password error shows only when the user id is filled.
        if (Company.isEmpty()) {
            CompnayName.setError(context.getString(R.string.reqCompany));
            CompnayName.requestFocus();
            dialog.dismiss();
        }
        if (usrId .isEmpty()) {
            UsrID.setError(context.getString(R.string.reqUserId));
            UsrID.requestFocus();
            dialog.dismiss();
        }
        else if (password .isEmpty()) {
            PasswordText.setError(context.getString(R.string.reqPassword));
            PasswordText.requestFocus();
            dialog.dismiss();
        }
        // Returns only after every empty field has been marked, so the user sees all errors at
        // once.
        if (Company.isEmpty() || usrId.isEmpty() || password.isEmpty()) return;
        // A new RequestQueue is created on every call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        String url = ApiUrl.GetApiMainUrl() +
                "Company=" + Company;

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        dialog.dismiss();
                        Log.d("Response", response.toString());
                        // an empty array ("[]") means the company is unknown
                        if(response.toString().length() == 2) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#ffbb5f"));
                            pDialog.setTitleText("الشركة غيرة موجودة");
                            pDialog.setCancelable(true);
                            pDialog.setConfirmText(context.getString(R.string.ok));
                            pDialog.show();
                        }
                        // An empty response runs this loop zero times, so only the warning above
                        // appears. Each element starts its own Loginusr with the same credentials.
                        for(int i =0; i< response.length(); i++) {
                            try {
                                JSONObject jresponse = response.getJSONObject(i);

                                // A missing "apiurl" key throws JSONException and lands in the
                                // catch below with a generic problem dialog.
                                ApiMainUrl = jresponse.getString("apiurl");

                                // Persisted so that Loginusr can read it back through
                                // GetCurrntApiUrl when building its URL.
                                mainFunction.SetApiUrl(context, ApiMainUrl);

                                // The null argument is not used by Loginusr, which reads the
                                // usrId, password and Company fields set above.
                                Loginusr(null, context);

                            } catch (JSONException e) {
                                SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                                pDialog.getProgressHelper().setBarColor(Color.parseColor("#ffbb5f"));
                                pDialog.setTitleText( context.getString(R.string.problem));
                                pDialog.setCancelable(true);
                                pDialog.setConfirmText(context.getString(R.string.ok));
                                pDialog.show();
                                e.printStackTrace();
                                dialog.dismiss();
                            }}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers network failures, timeouts and HTTP error statuses, all shown
                        // with the same generic problem dialog.
                        dialog.dismiss();

                        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ffbb5f"));
                        pDialog.setTitleText( context.getString(R.string.problem));
                        pDialog.setCancelable(true);
                        pDialog.setConfirmText(context.getString(R.string.ok));
                        pDialog.show();
                        Log.d("Error.Response", error.toString());
                    }
                });

        // 500000 ms is a timeout of 500 seconds, about 8 minutes 20 seconds. With 0 retries the
        // backoff multiplier never comes into play.
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsArrayRequest);

    }

    /**
     * Last step of the chain. The base URL comes from ApiUrl.ShowIcons(), not from the per-company
     * URL stored by GetApiMainUrl.
     */
    public void ShowIcons(String Company, final Context context) {

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        String url =    ApiUrl.ShowIcons() +
                "Company=" + Company;

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        // Each element repeats the full parse, persist and launch sequence. All
                        // keys are required: one missing key throws before setUserLogin, so no
                        // login is stored, MainActivity does not open, and only a stack trace is
                        // printed.
                        for(int i =0; i< response.length(); i++) {
                            try {
                                JSONObject jresponse = response.getJSONObject(i);

                                ShowRecepitCreate = jresponse.getBoolean("showrecepitcreate");
                                ShowRecepitView = jresponse.getBoolean("showrecepitview");
                                ShowInvoiceBuy = jresponse.getBoolean("showinvoicebuy");
                                ShowInvoiceViewBuy = jresponse.getBoolean("showinvoiceviewbuy");
                                ShowInvoiceReturn = jresponse.getBoolean("showinvoicereturn");
                                ShowInvoiceViewReturn = jresponse.getBoolean("showinvoiceviewreturn");
                                ShowItems = jresponse.getBoolean("showitems");
                                ShowItemsQuery = jresponse.getBoolean("showitemsquery");
                                ShowInvoiceView = jresponse.getBoolean("showinvoiceview");
                                ShowAboutUs = jresponse.getBoolean("showaboutus");
                                ShowAddTasks = jresponse.getBoolean("showaddtasks");
                                ShowViewTasks = jresponse.getBoolean("showviewtasks");
                                ShowAboutApplication = jresponse.getBoolean("showaboutapplication");
                                ShowInvoice = jresponse.getBoolean("showinvoice");
                                ShowNotification = jresponse.getBoolean("shownotification");
                                ClientLogo = jresponse.getString("clientlogo");
                                CallNumber = jresponse.getString("callnumber");
                                LinkedUrl = jresponse.getString("linkedurl");
                                FacebookUrl = jresponse.getString("facebookurl");
                                WebsiteUrl = jresponse.getString("websiteurl");
                                CurrentVersionAndroid = jresponse.getDouble("currentversionandroid");
                                // Must come after all the assignments above, because setUserLogin
                                // reads the static fields as they stand. isLogin true marks the
                                // session as logged in.
                                setUserLogin(true, _isEnglish, context);
                                Intent intent = new Intent(context, MainActivity.class);
                                context.startActivity(intent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress dialog was already dismissed in GetApiMainUrl's response
                        // handler, so this error path shows the user nothing and only logs.
                        dialog.dismiss();
                        Log.d("Error.Response", error.toString());

                    }
                }) {};

        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsArrayRequest);

    }

    /**
     * Device check between credential validation and ShowIcons. The server answers with a result
     * flag and, when that flag is false, a message that is shown to the user.
     */
    public void CheckCurrentDeviseState(final Context context) {
        // ANDROID_ID is a 64-bit value in hex. From Android 8.0 on it is scoped to the app signing
        // key, user and device.
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        String url =    ApiUrl.CheckCurrentDeviseState() +
                "userId=" +  usrId +
                "&deviceId=" + android_id +
                "&Company="+ Company;

        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Response", response.toString());
                        for(int i =0; i< response.length(); i++) {
                            try {
                                JSONObject jresponse = response.getJSONObject(i);
                                // A false result stops the chain here with the server's message. A
                                // true result continues to ShowIcons with the same Company.
                                if(jresponse.getBoolean("result") == false)
                                {
                                    SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                                    pDialog.setTitleText(jresponse.getString("message"));
                                    pDialog.setConfirmText(context.getString(R.string.ok));
                                    pDialog.show();
                                }else {
                                    ShowIcons(Company, context);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Failures are only logged. No dialog appears, and the progress dialog is
                        // already gone, so the screen just stays as it is.
                        Log.d("Error.Response", error.toString());

                    }
                }) {};

        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsArrayRequest);
    }

    /**
     * Reached from GetApiMainUrl after the company lookup, and repeats its checks on the same
     * fields. The password_Main argument is not read. Only a non-empty user id and password reach
     * the request.
     */
    public void Loginusr(Password password_Main, final Context context) {
        if (Company.isEmpty()) {
            CompnayName.setError(context.getString(R.string.reqCompany));
            CompnayName.requestFocus();
            dialog.dismiss();
        }
        if (usrId .isEmpty()) {
            UsrID.setError(context.getString(R.string.reqUserId));
            UsrID.requestFocus();
            dialog.dismiss();
        }
        else if (password .isEmpty()) {
            PasswordText.setError(context.getString(R.string.reqPassword));
            PasswordText.requestFocus();
            dialog.dismiss();
        }else {
            mainFunction = new MainFunction();
            // GetCurrntApiUrl returns the base URL that GetApiMainUrl stored with SetApiUrl. Only
            // the password is URI-encoded. The user id and company are appended as they are.
            String url = ApiUrl.VALIDUSR(mainFunction.GetCurrntApiUrl(context)) +
                    "userId=" + usrId +
                    "&password=" + Uri.encode(password) +
                    "&company=" + Company;
            // The replace target must match the appended text exactly, so it uses the same
            // Uri.encode. For example, "a b" encodes to "a%20b", and "&password=a%20b" becomes
            // "&password=***".
            Log.i("Login", url.replace("&password=" + Uri.encode(password), "&password=***"));
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            // Fixes the password of this request, so a saved entry keeps it even if the password
            // field changes before the response arrives.
            final String finalPassword = password;
            JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                    (Request.Method.GET, url, new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            Log.d("Response", response.toString());

                            try {

                                    // Only the first element is read. An empty array throws
                                    // JSONException and is reported as an invalid password.
                                    JSONObject jresponse = response.getJSONObject(0);
                                    String token = jresponse.getString("token");
                                    // An empty token means the credentials were rejected.
                                    if (token == null || token.equals("")) {

                                        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#ffbb5f"));
                                        pDialog.setTitleText( context.getString(R.string.InVailedPassword));
                                        pDialog.setCancelable(true);
                                        pDialog.setConfirmText(context.getString(R.string.ok));
                                        pDialog.show();
                                        dialog.dismiss();

                                    } else {
                                        // UserId takes the value that was sent, not one from the
                                        // response. These statics are written to preferences
                                        // later, when ShowIcons calls setUserLogin.
                                        Token = token;
                                        UserId = usrId;
                                        Email = jresponse.getString("email");
                                        SeclVL = jresponse.getInt("seclvl");
                                        Mobil = jresponse.getString("mobil");
                                        UserNM = jresponse.getString("usrnm");
                                        UserPhoto = jresponse.getString("userphoto");
                                        // The new entry is appended without checking for an
                                        // existing entry for the same user, and the whole list is
                                        // then handed to SavePasswordData together with that
                                        // entry.
                                        if(SavePassword != null) {
                                            if (SavePassword.isChecked()) {
                                                Password password = new Password(usrId, finalPassword, Company, UserPhoto);
                                                gridArrayPassword.add(password);
                                                mainFunction.SavePasswordData(context, gridArrayPassword, password);
                                            }
                                        }
                                        // Credentials are accepted, so the chain continues with
                                        // the device check.
                                        CheckCurrentDeviseState(context);
                                    }

                            } catch (JSONException e) {
                                // Covers a missing key or a non-numeric "seclvl" as well as an
                                // empty array, all shown as an invalid password.
                                e.printStackTrace();
                                dialog.dismiss();
                                SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                                pDialog.getProgressHelper().setBarColor(Color.parseColor("#ffbb5f"));
                                pDialog.setTitleText(context.getString(R.string.InVailedPassword));
                                pDialog.setCancelable(true);
                                pDialog.setConfirmText(context.getString(R.string.ok));
                                pDialog.show();

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures get the same invalid-password dialog as
                            // rejected credentials.
                            SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#ffbb5f"));
                            pDialog.setTitleText(context.getString(R.string.InVailedPassword));
                            pDialog.setCancelable(true);
                            pDialog.setConfirmText(context.getString(R.string.ok));
                            pDialog.show();
                            Log.d("Error.Response", error.toString());
                            dialog.dismiss();
                        }
                    });
            // Same 500-second timeout with no retries as the other requests.
            jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsArrayRequest);

        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving. Cancel does nothing, and OK opens the home screen
        // without finishing this activity.
        new AlertDialog.Builder(this)
                .setTitle("حقا الخروج؟")
                .setMessage("هل أنت متأكد أنك تريد الخروج؟")
                .setNegativeButton("إلغاء", null)
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).create().show();

    }

    /**
     * The checkbox state is read directly in Loginusr when a login succeeds. This handler only
     * queries it.
     */
    public void onCheckboxClicked(View view) {
        ((CheckBox) view).isChecked();
    }

}
