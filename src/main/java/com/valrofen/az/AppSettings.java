/*
 * Settings screen that shows the app version and lets the user switch between English and Arabic.
 * Choosing a language stores the choice in the UserLanguage preferences file, updates the resource
 * locale, starts MainActivity and recreates this screen. On start, the stored flag decides which
 * radio button is checked. The static getUserLanguage and SetUserLanguage helpers let other
 * screens read and write the same flag, and both reassign the static Login.sharedPref as a side
 * effect.
 */
package com.valrofen.az;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Locale;

public class AppSettings extends Activity {
    RadioButton English;
    RadioButton Arabic;

    TextView Vcode; //Version Code

    private MainFunction mainFunction;

    TextView Back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        final Typeface tf = Typeface.createFromAsset(
                getAssets(), "fonts/cairounbold.ttf");
        mainFunction = new MainFunction();
        Vcode = (TextView) findViewById(R.id.Vcode);
        Vcode.setTypeface(tf);
        try {
            // versionName comes from the package manager. If the lookup throws, the version line
            // keeps the text it has in the layout.
            String AppVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Vcode.setText(getString(R.string.Vcode)+"    " +AppVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }



        English = (RadioButton) findViewById(R.id.english);
        English.setTypeface(tf);
        English.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice travels through the static _isEnglish field, so it must be set before
                // SetUserLanguage, which writes that field.
                _isEnglish = true;
                SetUserLanguage(AppSettings.this);
                setAppLocale("en");
                recreate();

            }
        });

        Arabic = (RadioButton) findViewById(R.id.arabic);
        Arabic.setTypeface(tf);
        Arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _isEnglish = false;
                SetUserLanguage(AppSettings.this);
                setAppLocale("ar");
                recreate();
            }
        });



        // With no saved value the flag defaults to false, so a first run checks Arabic.
        if(getUserLanguage(AppSettings.this))
        {
            English.setChecked(true);
        } else {
            Arabic.setChecked(true);
        }

        Back = (TextView) findViewById(R.id.back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });


    }



    public void setAppLocale(String localeCode) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            conf.setLocale(new Locale(localeCode.toLowerCase()));
        else
            conf.locale = new Locale(localeCode.toLowerCase());

        // The locale is applied to the resources through updateConfiguration, and then
        // MainActivity is started on top of this screen.
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(this, MainActivity.class);
        startActivity(refresh);
    }


    /**
     * This holds the latest choice between a click and the write in SetUserLanguage. It is never
     * loaded from preferences, so it starts false in each process.
     */
    private static boolean _isEnglish;

    public static Boolean getUserLanguage(Context context) {

        Login.sharedPref = context.getSharedPreferences("UserLanguage", Context.MODE_PRIVATE);
        return Login.sharedPref.getBoolean("isEnglish", false);
    }
    public static void SetUserLanguage(Context context)
    {
        Login.sharedPref = context.getSharedPreferences("UserLanguage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Login.sharedPref.edit();
        // clear removes every other key in the UserLanguage file before isEnglish is written.
        // apply queues the write, and commit then writes the same edits synchronously before
        // returning.
        editor.clear();
        editor.putBoolean("isEnglish", _isEnglish);
        editor.apply();
        editor.commit();
    }


    @Override
    public void onBackPressed() {

        Intent intent = new Intent(AppSettings.this, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it, this
        // screen included, are finished instead of a new MainActivity being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }


}
