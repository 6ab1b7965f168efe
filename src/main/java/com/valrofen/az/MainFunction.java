/*
 * Wraps the app's SharedPreferences files. "userLogin" holds user, company, token, security level
 * and icon flags, alongside "UserLanguage", "ApiUrl", "Loc" and "Passwords"; the last keeps saved
 * logins as a JSON array. The language flag drives both the resource locale and the layout
 * direction. Network methods append a query built from the stored user and company to an ApiUrl
 * address and pass it to send, which runs it on a new Volley queue and may show the server's
 * message in a dialog.
 */
package com.valrofen.az;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.valrofen.az.Items.Password;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** The stored login, company, branch and language, and the calls that every screen shares. */
public class MainFunction {

    public enum CompanyEnum { SOBHAN, WARA, NAIF }

    private SharedPreferences login(Context context) {
        return context.getSharedPreferences("userLogin", Context.MODE_PRIVATE);
    }

    public String GetCurrntCompany(Context context) {
        return login(context).getString("Company", "");
    }

    public String GetCurrntUser(Context context) {
        return login(context).getString("UserId", "");
    }

    public String GetCurrntToken(Context context) {
        return login(context).getString("Token", "");
    }

    /**
     * A level that was never stored reads as 0.
     */
    public int GetSecLvl(Context context) {
        return login(context).getInt("SECLVL", 0);
    }

    /**
     * Icons are shown by default: a key that was never written reads as true.
     */
    public boolean GetShowIcon(Context context, String key) {
        return login(context).getBoolean(key, true);
    }

    private boolean isEnglish(Context context) {
        return context.getSharedPreferences("UserLanguage", Context.MODE_PRIVATE).getBoolean("isEnglish", false);
    }

    /**
     * Arabic is the default when no language flag was ever saved.
     */
    public String GetCurrntLang(Context context) {
        return isEnglish(context) ? "_EN" : "_AR";
    }

    public void SetApiUrl(Context context, String apiUrl) {
        // commit writes the preference before returning.
        context.getSharedPreferences("ApiUrl", Context.MODE_PRIVATE).edit().putString("apiurl", apiUrl).commit();
    }

    public String GetCurrntApiUrl(Context context) {
        // Until SetApiUrl has run, this returns ApiUrl.DOMAIN.
        return context.getSharedPreferences("ApiUrl", Context.MODE_PRIVATE).getString("apiurl", ApiUrl.DOMAIN);
    }

    public void SetLoc(Context context, String loc, String locName) {
        context.getSharedPreferences("Loc", Context.MODE_PRIVATE).edit().putString("Loc", loc).putString("LocName", locName).commit();
    }

    public String GetLoc(Context context) {
        return context.getSharedPreferences("Loc", Context.MODE_PRIVATE).getString("Loc", "");
    }

    public String GetLocName(Context context) {
        return context.getSharedPreferences("Loc", Context.MODE_PRIVATE).getString("LocName", "");
    }

    /**
     * An absent preference parses as an empty array, and missing fields become empty strings
     * through optString. Malformed stored text throws JSONException to the caller.
     */
    public ArrayList<Password> GetPasswordData(Context context) throws JSONException {
        ArrayList<Password> list = new ArrayList<>();
        String json = context.getSharedPreferences("Passwords", Context.MODE_PRIVATE).getString("Passwords", "[]");
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new Password(o.optString("_UserId"), o.optString("_Password"), o.optString("_Company"), o.optString("_UserPhoto")));
        }
        return list;
    }

    /** Stores the saved logins; an earlier entry of the same user and company gives way to the new one. */
    public void SavePasswordData(Context context, ArrayList<Password> list, Password password) {
        // Walks backwards so that removing at i never shifts an index still to be visited. The new
        // entry is kept by identity (p != password). User ids must match exactly, while companies
        // ignore case. The list is changed in place, and the new entry is saved only if the caller
        // already put it in the list.
        for (int i = list.size() - 1; i >= 0; i--) {
            Password p = list.get(i);
            if (p != password && p.GetUserId().equals(password.GetUserId()) && p.GetCompany().equalsIgnoreCase(password.GetCompany())) {
                list.remove(i);
            }
        }
        // Gson writes the whole list as one JSON text, replacing the previous value.
        context.getSharedPreferences("Passwords", Context.MODE_PRIVATE).edit().putString("Passwords", new Gson().toJson(list)).commit();
    }

    /** Applies the language that AppSettings stores. */
    public void FixedLanguage(Activity activity) {
        // Sets both the JVM default locale and the activity's resource configuration. Strings
        // loaded after this call come in the chosen language; text already shown is not reloaded.
        Locale locale = new Locale(isEnglish(activity) ? "en" : "ar");
        Locale.setDefault(locale);
        Resources res = activity.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public void FixLayout(Context context, View layout) {
        // Arabic gets a right-to-left layout and English a left-to-right one.
        layout.setLayoutDirection(isEnglish(context) ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
    }

    public static String ArabicToDecimal(String number) {
        return ArabicToEnglishConverter.convertArabicToEnglish(number);
    }

    public void AddOnLineUsers(Context context) {
        // Both flags are false, so no dialog appears; only the log records the answer.
        send(context, ApiUrl.InsertOnLineUsers(GetCurrntApiUrl(context)) + "userId=" + GetCurrntUser(context)
                + "&company=" + GetCurrntCompany(context) + "&version=" + BuildConfig.VERSION_NAME, false, false);
    }

    public void AddCurrentLocation(Context context, double longitude, double latitude) {
        send(context, ApiUrl.InsertUserLocations(GetCurrntApiUrl(context)) + "userId=" + GetCurrntUser(context)
                + "&company=" + GetCurrntCompany(context) + "&longitude=" + longitude + "&latitude=" + latitude, false, false);
    }

    public void CheckCurrentDeviseState(Context context) {
        // deviceQuery adds the Android ID to the user and company. Only a refusal is shown to the
        // user.
        send(context, ApiUrl.CheckCurrentDeviseState() + deviceQuery(context), true, false);
    }

    public void CheckCurrentDeviseIsAllowed(Context context) {
        send(context, ApiUrl.CheckCurrentDeviseIsAllowed() + deviceQuery(context), true, false);
    }

    private String deviceQuery(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "userId=" + GetCurrntUser(context) + "&deviceId=" + androidId + "&Company=" + GetCurrntCompany(context);
    }

    /** Sends a GET whose answer is [{result, message}]; a refusal's or a success's message is shown when asked. */
    public void send(final Context context, String url, final boolean showRefusal, final boolean showSuccess) {
        // Only spaces are escaped here; every other character goes out as given.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url.replaceAll(" ", "%20"), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Response", response.toString());
                for (int i = 0; i < response.length(); i++) {
                    JSONObject o = response.optJSONObject(i);
                    // A missing result counts as success, and a null element is skipped. Each
                    // element may raise its own dialog. Example: [{result:false, message:m}] with
                    // showRefusal true shows an error dialog titled m; with only showSuccess true,
                    // nothing appears.
                    boolean result = o != null && o.optBoolean("result", true);
                    if (o != null && (result ? showSuccess : showRefusal)) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(context, result ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.ERROR_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
                        pDialog.setTitleText(o.optString("message"));
                        pDialog.setConfirmText(context.getString(R.string.ok));
                        pDialog.show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        });
        // Waits up to 500 s with no retry; a failure reaches only the log.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(request);
    }
}
