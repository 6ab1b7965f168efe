/*
 * Shows values read from the "userLogin" preferences. It loads an image with Glide from a stored
 * address and fills four text views, each of which opens a dial or view intent built from a stored
 * string.
 */
package com.valrofen.az;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** The company's logo, phone and links, as Login stored them from the maker's server. */
public class About extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        SharedPreferences sharedPref = getSharedPreferences("userLogin", MODE_PRIVATE);
        // DiskCacheStrategy.ALL keeps both the fetched and the resized image on disk, so later
        // visits can load the logo from the cache.
        Glide.with(this)
                .load(sharedPref.getString("ClientLogo", ""))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) findViewById(R.id.ClientLogo));
        // The "tel:" prefix makes ACTION_DIAL open the dialler with the number. link strips the
        // prefix again for the label.
        link(R.id.CallNumber, "tel:" + sharedPref.getString("CallNumber", ""), Intent.ACTION_DIAL);
        link(R.id.LinkedUrl, sharedPref.getString("LinkedUrl", ""), Intent.ACTION_VIEW);
        link(R.id.FacebookUrl, sharedPref.getString("FacebookUrl", ""), Intent.ACTION_VIEW);
        link(R.id.WebsiteUrl, sharedPref.getString("WebsiteUrl", ""), Intent.ACTION_VIEW);
    }

    private void link(int id, final String uri, final String action) {
        TextView view = (TextView) findViewById(id);
        // Only the label drops "tel:"; the listener still uses the full uri. An empty stored value
        // gives an empty label.
        view.setText(uri.replace("tel:", ""));
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(action, Uri.parse(uri)));
            }
        });
    }
}
