/*
 * Checks the users list in UsersResult and the two osmdroid maps reached from it. Rows are driven
 * through the RecyclerView's child views. The location button is expected to start MapsActivity
 * for result, and that same intent then builds the map whose first Marker is checked. markers()
 * flattens a MapView's overlays to title@latitude,longitude strings so the users map can be
 * compared as one list.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The users list (UsersResult), one user's last place (MapsActivity) and everyone's (UsersMapsActivity). */
public class UsersScreensTest extends StandInTest {

    private RecyclerView users(UsersResult screen, int count) {
        RecyclerView list = screen.findViewById(R.id.UsersRecyclerView);
        // getChildAt reads only laid-out rows, so the wait is on child views, not on the adapter.
        waitUntil(() -> list.getChildCount() == count);
        return list;
    }

    private static List<String> markers(MapView map) {
        List<String> out = new ArrayList<>();
        // Every overlay is cast to Marker, so any other overlay type would throw
        // ClassCastException.
        map.getOverlays().forEach(o -> out.add(((Marker) o).getTitle() + "@" + ((Marker) o).getPosition().getLatitude()
                + "," + ((Marker) o).getPosition().getLongitude()));
        return out;
    }

    @Test
    public void aUsersLocationButtonOpensTheMapAtHisLastPlace() {
        signIn("VALCO", "admin", "1");
        UsersResult screen = Robolectric.buildActivity(UsersResult.class).setup().get();
        View sales1 = users(screen, 2).getChildAt(1);
        assertEquals("sales1||مندوب المبيعات الأول", ((TextView) sales1.findViewById(R.id.Name)).getText().toString());
        assertEquals(View.VISIBLE, sales1.findViewById(R.id.lastseen).getVisibility());
        assertEquals("إصدار 6.8", ((TextView) sales1.findViewById(R.id.version)).getText().toString());

        sales1.findViewById(R.id.LocationButton).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The map is started for result with request code 2000.
        assertEquals(2000, started.requestCode);
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, started.intent).setup().get();
        Marker marker = (Marker) ((MapView) map.findViewById(R.id.map)).getOverlays().get(0);
        // A 1e-7 tolerance is enough for the seven decimals of the stored place.
        assertEquals(21.4858110, marker.getPosition().getLatitude(), 1e-7);
        assertEquals(39.1925048, marker.getPosition().getLongitude(), 1e-7);
    }

    @Test
    public void aUserWithoutAnyPlaceGetsTheWarning() {
        signIn("WARA", "wara1", "1");
        UsersResult screen = Robolectric.buildActivity(UsersResult.class).setup().get();
        users(screen, 1).getChildAt(0).findViewById(R.id.LocationButton).performClick();
        waitForDialog("لايوجد مواقع لدى المستخدم المختار");
        // The warning takes the place of the map, and no activity is started.
        assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void theUsersMapShowsEachUserAtHisLatestPlace() {
        signIn("VALCO", "admin", "1");
        // The arguments go longitude first, then latitude: the row queried below has latitude
        // 31.9522.
        new MainFunction().AddCurrentLocation(context, 35.9239, 31.9522);
        waitUntil(() -> server.query("SELECT * FROM user_location WHERE userid = 'admin' AND latitude = 31.9522").size() == 1);

        UsersMapsActivity screen = Robolectric.buildActivity(UsersMapsActivity.class, new Intent()).setup().get();
        MapView map = screen.findViewById(R.id.map);
        waitUntil(() -> map.getOverlays().size() == 2);
        // Admin's marker uses the place just added, and admin comes before sales1.
        assertEquals(List.of("مدير النظام@31.9522,35.9239", "مندوب المبيعات الأول@21.485811,39.1925048"), markers(map));
    }
}
