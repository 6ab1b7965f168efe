/*
 * Shows one text view with the Vcode string, two spaces, then the version name from the build
 * config.
 */
package com.valrofen.az;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The app's name and version. */
public class AboutApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_app);
        ((TextView) findViewById(R.id.Vcode)).setText(getString(R.string.Vcode) + "  " + BuildConfig.VERSION_NAME);
    }
}
