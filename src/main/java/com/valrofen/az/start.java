/*
 * Launch screen that shows the app version, checks for an active network and then routes to the
 * main screen or the login screen. onCreate fills the version label and calls
 * checkConnectionAndContinue. That method either schedules openNextScreen one second later or
 * shows a toast and waits for a tap on re to try again. openNextScreen applies the saved language
 * through setAppLocale before starting the next activity.
 */
package com.valrofen.az;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class start extends Activity {
    /**
     * Created during field initialisation on the main thread, so it uses the main looper and
     * posted runnables run on the UI thread.
     */
    private Handler mHandler = new Handler();
    TextView Vcode   ;
    ProgressBar progress ;
    TextView re;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startactivity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

         re =findViewById(R.id.re);
        // Re-runs the connectivity check. Each tap while connected schedules another openNextScreen.
        re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkConnectionAndContinue();
            }
        });

        progress = findViewById(R.id.progressBar);
         progress .setVisibility(View.VISIBLE);
        Vcode =findViewById(R.id.Vcode);

        try {
            // A NameNotFoundException only leaves the version label unset; start-up continues.
            PackageInfo pInfo = getApplicationContext().getPackageManager()
                      .getPackageInfo(getPackageName(), 0) ;
            String version = pInfo.versionName ;

            // set code number   to version label
            Vcode.setText(getString(R.string.Vcode) +"  " +version);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        checkConnectionAndContinue();
    }

     private void checkConnectionAndContinue() {
         ConnectivityManager cm =
                 (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);


         // getActiveNetworkInfo returns null when there is no default network, which counts as not
         // connected.
         NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
          boolean isConnected = activeNetwork != null &&
                 activeNetwork.isConnected();


         if (isConnected) {



             // openNextScreen runs 1000 ms after a successful check, not at once.
             mHandler.postDelayed(new Runnable() {
                 public void run() {

                     openNextScreen();
                 }
             }, 1000);
         } else {

             // Toast  no Internet Connection
             Toast.makeText(start.this, "تأكد من إتصالك بالإنترنت",Toast.LENGTH_SHORT).show();
         }
     }


    private void openNextScreen() {

             // true selects "en"; any other value selects "ar".
             boolean  isEnglish = AppSettings.getUserLanguage(getApplicationContext());
             if(isEnglish==true){
                 setAppLocale("en");
             }
             else{
                 setAppLocale("ar");

             }

        // A logged-in user goes to MainActivity, anyone else to Login.
        if(Login.getIsLogin(getApplicationContext())==true){
            Intent intent = new Intent(start.this, MainActivity.class);
            startActivity(intent);
        }
        else{
            Intent intent = new Intent(start.this, Login.class);
            startActivity(intent);
        }
      }




         private void setAppLocale(String lang) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Configuration.setLocale exists from API 17 (JELLY_BEAN_MR1); older versions set the
        // public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            conf.setLocale(new Locale(lang.toLowerCase()));
        else
            conf.locale = new Locale(lang.toLowerCase());
        // Pushes the changed configuration into this activity's Resources object.
        res.updateConfiguration(conf, dm);

    }


}
