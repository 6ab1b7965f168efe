/*
 * Reads a latitude and longitude from the starting intent and puts one marker there on an osmdroid
 * map. It then centres the view on that point at zoom 15. The activity forwards its onResume and
 * onPause to the map.
 */
package com.valrofen.az;

import android.app.Activity;
import android.os.Bundle;

import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/** One user's last place (extras longitude and latitude) as a marker on a map. */
public class MapsActivity extends Activity {
    MapView map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout inflates the map, so tile downloads carry the package name as
        // their user agent.
        Configuration.getInstance().setUserAgentValue(getPackageName());
        setContentView(R.layout.activity_maps);
        map = findViewById(R.id.map);
        showPlaces();
    }

    protected void showPlaces() {
        // A missing extra reads as 0, so the marker then sits at latitude 0, longitude 0.
        GeoPoint point = new GeoPoint(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
        mark(point);
        map.getController().setZoom(15.0);
        map.getController().setCenter(point);
    }

    protected Marker mark(GeoPoint point) {
        Marker marker = new Marker(map);
        marker.setPosition(point);
        // ANCHOR_BOTTOM puts the bottom of the icon on the point itself.
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        map.getOverlays().add(marker);
        return marker;
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }
}
