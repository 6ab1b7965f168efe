/*
 * Exercises MainActivity in the state a sign-in leaves. Each test signs in, may change the
 * userLogin preferences, builds the screen through open(), then clicks views or menu items and
 * checks the Intent each click started. @Before turns GPS on and grants both location permissions,
 * because the GPS-off test shows that clicks open nothing while GPS is off. open() clears Intents
 * started during setup, so the first read after a click returns the click's own Intent.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** The home screen from the state a passed login leaves: what it shows, what each control opens, GPS and logout. */
public class HomeTest extends StandInTest {
    /**
     * Its shadow is used to switch the GPS provider on and off, feed fixes, and check registered
     * listeners.
     */
    private final LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void deviceAsItStarts() {
        // The Firebase provider is registered as on a device before any screen starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.valrofen.az.firebaseinitprovider");
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private MainActivity open() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this, the first read after a click could return an Intent started while the
        // screen was being set up.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private Intent click(MainActivity home, int id) {
        home.findViewById(id).performClick();
        // Returns null when the click started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    private void assertOpens(Intent intent, Class<?> screen, String extra, Object value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Compares with equals on the boxed values, so the type must match as well as the number:
        // Integer 2 equals an int extra 2 but not a Long 2.
        if (extra != null) assertEquals(value, intent.getExtras().get(extra));
    }

    @Test
    public void theHeaderAndTheSecurityLevelShowTheSignedInUser() {
        signIn("VALCO", "admin", "1");
        MainActivity home = open();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("admin", ((TextView) header.findViewById(R.id.EmpNo)).getText().toString());
        // The header shows the signed-in user's id and role name.
        assertEquals("مدير النظام", ((TextView) header.findViewById(R.id.EmpName)).getText().toString());
        header.findViewById(R.id.website).performClick();
        assertEquals("https://www.valco.example", shadowOf(home).getNextStartedActivity().getDataString());
        header.findViewById(R.id.Phone).performClick();
        assertEquals("tel:0112345678", shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.Users).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.LocationButton).getVisibility());
        // Signing in as sales1 and rebuilding the screen hides the Users and Location buttons, so
        // their visibility follows the user's level.
        signIn("VALCO", "sales1", "1");
        home = open();
        assertEquals(View.GONE, home.findViewById(R.id.Users).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.LocationButton).getVisibility());
    }

    @Test
    public void eachShowFlagHidesItsOwnButtonAndMenuItem() {
        signIn("VALCO", "admin", "1");
        // commit writes synchronously, so the flags are stored before open() reads them.
        context.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit().putBoolean("ShowInvoiceBuy", false).putBoolean("ShowInvoice", false).commit();
        MainActivity home = open();
        assertEquals(View.GONE, home.findViewById(R.id.buy).getVisibility());
        // Turning off ShowInvoiceBuy hides only the buy button; the list button Allbuy has its own
        // flag.
        assertEquals(View.VISIBLE, home.findViewById(R.id.Allbuy).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.Invoice).getVisibility());
        assertFalse(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_Invoice).isVisible());
        // ShowInvoice is still false from the earlier write; only the two buy flags change here.
        context.getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit().putBoolean("ShowInvoiceBuy", true).putBoolean("ShowInvoiceViewBuy", false).commit();
        home = open();
        assertEquals(View.VISIBLE, home.findViewById(R.id.buy).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.Allbuy).getVisibility());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        signIn("VALCO", "admin", "1");
        MainActivity home = open();
        assertOpens(click(home, R.id.Receipt), Receipt.class, null, null);
        assertOpens(click(home, R.id.ReceiptView), ReceiptView.class, null, null);
        assertOpens(click(home, R.id.Task), tasks_h.class, "FromVisit", true);
        assertOpens(click(home, R.id.addNewVisit), tasks_h.class, "FromVisit", true);
        assertOpens(click(home, R.id.schedule), TaskView.class, "FromVisit", false);
        assertOpens(click(home, R.id.visits), TaskView.class, "FromVisit", true);
        assertOpens(click(home, R.id.buy), AztrhInvioce.class, "TRDS", 2);
        assertOpens(click(home, R.id.Invoice), AztrhInvioce.class, "TRDS", 102);
        assertOpens(click(home, R.id.Returned), AztrhInvioce.class, "TRDS", 5);
        assertOpens(click(home, R.id.Allbuy), AztrhView.class, "TRDS", 2);
        assertOpens(click(home, R.id.AztrhView), AztrhView.class, "TRDS", 102);
        assertOpens(click(home, R.id.AllReturned), AztrhView.class, "TRDS", 5);
        assertOpens(click(home, R.id.Notification), Notification.class, null, null);
        assertOpens(click(home, R.id.changebranch), ChangeBranch.class, null, null);
        assertOpens(click(home, R.id.LocationButton), UsersMapsActivity.class, null, null);
        assertOpens(click(home, R.id.Users), UsersResult.class, null, null);
        assertOpens(click(home, R.id.AboutUs), About.class, null, null);
        assertOpens(click(home, R.id.AboutApp), AboutApp.class, null, null);
        assertOpens(click(home, R.id.items), ViewItems.class, null, null);
        // Parallel arrays: the menu item at index i must open the class at the same index in
        // opened.
        int[] drawer = {R.id.nav_Invoice, R.id.nav_items, R.id.nav_NewVisit, R.id.nav_Visit, R.id.nav_notification, R.id.nav_qfitems, R.id.nav_ViewInvoice};
        Class<?>[] opened = {AztrhInvioce.class, ViewItems.class, tasks_h.class, TaskView.class, Notification.class, qf_item.class, AztrhView.class};
        NavigationView nav = home.findViewById(R.id.nav_view);
        for (int i = 0; i < drawer.length; i++) {
            // Calls the drawer listener directly instead of tapping the drawer.
            home.onNavigationItemSelected(nav.getMenu().findItem(drawer[i]));
            assertOpens(shadowOf(home).getNextStartedActivity(), opened[i], null, null);
        }
    }

    @Test
    public void withoutABranchEachFlowGoesThroughChangeBranchWithItsInvoiceType() {
        signIn("VALCO", "admin", "");
        MainActivity home = open();
        int[] buttons = {R.id.buy, R.id.Invoice, R.id.Returned, R.id.Allbuy, R.id.AztrhView, R.id.AllReturned, R.id.Task, R.id.addNewVisit};
        // The InvoiceType expected from each button at the same index; both visit buttons send 7.
        int[] types = {1, 2, 3, 4, 5, 6, 7, 7};
        for (int i = 0; i < buttons.length; i++) {
            assertOpens(click(home, buttons[i]), ChangeBranch.class, "InvoiceType", types[i]);
        }
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_NewVisit));
        assertOpens(shadowOf(home).getNextStartedActivity(), ChangeBranch.class, "InvoiceType", 7);
        // Unlike the visit item, the drawer's invoice item first shows a warning dialog, and only
        // its confirm button goes on to ChangeBranch.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_Invoice));
        SweetAlertDialog warning = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertOpens(shadowOf(home).getNextStartedActivity(), ChangeBranch.class, "InvoiceType", 2);
    }

    @Test
    public void logoutAndTheOptionsMenuOpenTheirScreens() {
        signIn("VALCO", "admin", "1");
        MainActivity home = open();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertOpens(shadowOf(home).getNextStartedActivity(), AppSettings.class, null, null);
        shadowOf(home).clickMenuItem(R.id.action_changeBranch);
        assertOpens(shadowOf(home).getNextStartedActivity(), ChangeBranch.class, null, null);
        shadowOf(home).clickMenuItem(R.id.action_changePassword);
        assertOpens(shadowOf(home).getNextStartedActivity(), ChangePassword.class, null, null);
        shadowOf(home).clickMenuItem(R.id.action_LogOut);
        assertOpens(shadowOf(home).getNextStartedActivity(), Login.class, null, null);
        // Logging out clears the stored branch.
        assertEquals("", new MainFunction().GetLoc(context));
        signIn("VALCO", "admin", "1");
        // A second sign-in lets the logout button be checked separately from the menu item.
        assertOpens(click(home, R.id.logout), Login.class, null, null);
        assertEquals("", new MainFunction().GetLoc(context));
        Robolectric.buildActivity(Login.class).setup();
        // After logout, a fresh Login screen reports that no one is logged in.
        assertFalse(Login.getIsLogin(context));
    }

    @Test
    public void aGpsFixIsReportedAndTheUserIsOnlineUntilTheScreenCloses() {
        signIn("VALCO", "admin", "1");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(46.7);
        fix.setLatitude(24.6);
        shadowOf(locations).simulateLocation(fix);
        // Polls until the server holds a location row with exactly the simulated coordinates.
        waitUntil(() -> !server.query("SELECT * FROM user_location WHERE userid = 'admin' AND longitude = 46.7 AND latitude = 24.6").isEmpty());
        // The same reporting stores the running build's version name on the user's row.
        assertEquals(BuildConfig.VERSION_NAME, one("SELECT version FROM users WHERE userid = 'admin'").get("version"));
        home.pause().stop().destroy();
        // Idles 61 seconds after destroy so work delayed by up to a minute still runs before the
        // listener check.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withGpsOffTheScreensWaitBehindADialogThatCannotBeCancelled() {
        signIn("VALCO", "admin", "1");
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity home = open();
        // While GPS is off, clicking buy starts no screen.
        assertEquals(null, click(home, R.id.buy));
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void theDeviceChecksShowTheLicenceRefusalAndTheFirebaseRequestCompletes() {
        signIn("VALCO", "admin", "1");
        open();
        waitUntil(() -> dialogTitle() != null && dialogTitle().contains("غير مرخص"));
        // The Firebase instance-id request is counted as finished once its failure is logged under
        // this tag.
        waitUntil(() -> !ShadowLog.getLogsForTag("getInstanceId failed").isEmpty());
    }

    @Test
    public void pullToRefreshOpensTheHomeScreenAgain() throws Exception {
        signIn("VALCO", "admin", "1");
        MainActivity home = open();
        // SwipeRefreshLayout has no public getter for its refresh listener, so the private
        // mListener field is read by reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.swiperefresh))).onRefresh();
        // A refresh finishes this instance and starts MainActivity again.
        assertTrue(home.isFinishing());
        assertOpens(shadowOf(home).getNextStartedActivity(), MainActivity.class, null, null);
    }
}
