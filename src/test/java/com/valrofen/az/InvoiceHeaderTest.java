/*
 * Drives the invoice header screen AztrhInvioce under Robolectric against a server whose tables
 * the tests read and change with SQL. Each test signs in with a company, a user and a branch, then
 * builds the screen, with or without a TRDS extra. It waits for the screen's asynchronous loads,
 * acts on its views, and then checks the dialogs, the intents started and the stored aztrh rows.
 * The static AztrhInvioce.SPN_ITMES_client is set before building a screen, because the screen
 * loads the sum codes of that client before the invoice's own.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** AztrhInvioce: the invoice header, its refusals, the WARA form, and a saved invoice without lines. */
public class InvoiceHeaderTest extends InvoiceScreens {
    private static final String AUTO_NO = "سيتم إنشاء الرقم تلقائياً";

    @Test
    public void fromTheDrawerTheSaleTypesLoadAndSaveNumbersTheHeaderThenOpensItsLines() {
        // The third argument is the branch: the saved row below is looked up with loc='1'.
        signIn("VALCO", "admin", "1");
        // No TRDS extra is given, as when the screen is opened from the drawer, so the screen
        // falls back to its own default sale type.
        AztrhInvioce screen = Robolectric.buildActivity(AztrhInvioce.class).setup().get();
        waitUntil(() -> text(screen, R.id.ClientText).equals("مؤسسة النور التجارية"));
        assertEquals("فاتورة مبيعات نقدية", text(screen, R.id.TrtyTypeText));
        // The ampersand and hash check that the remark reaches the server and is stored unchanged.
        type(screen, R.id.RmrkText, "طلبية الأحد & الاثنين #2");
        screen.findViewById(R.id.save).performClick();
        waitForDialog("تم الحفظ بنجاح");
        // The number 2 comes from the save: the screen showed its automatic-number text until the
        // server assigned one.
        assertEquals("2", text(screen, R.id.TR_NO));
        Map<String, Object> row = one("SELECT * FROM aztrh WHERE company='VALCO' AND loc='1' AND tr_ty='11' AND tr_no=2");
        assertEquals("120001", row.get("acc_no"));
        assertEquals("طلبية الأحد & الاثنين #2", row.get("rmrk"));
        // The add-items button only shows once the header has a saved number.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.addItems).getVisibility());
        // Confirming the success dialog is what starts the lines screen, so this must come before
        // started() is read.
        dialogConfirm();
        Intent lines = started(screen);
        assertEquals(Invoice_D.class.getName(), lines.getComponent().getClassName());
        assertEquals("2", lines.getStringExtra("Trno"));
        assertEquals("11", lines.getStringExtra("Trty"));
        assertEquals("120001", lines.getStringExtra("AccNo"));
    }

    @Test
    public void aMissingTypeAndAReturnWithoutItsInvoiceNumberAreRefused() {
        signIn("VALCO", "admin", "1");
        // Removing every purchase type (trds=2) leaves the type spinner with an adapter but
        // nothing to choose.
        server.update("DELETE FROM trty WHERE trds=2");
        AztrhInvioce buy = Robolectric.buildActivity(AztrhInvioce.class, new Intent().putExtra("TRDS", 2)).setup().get();
        // The wait is for the adapter to be set, not for rows, because the list stays empty.
        waitUntil(() -> ((Spinner) buy.findViewById(R.id.TrtyType)).getAdapter() != null);
        buy.findViewById(R.id.save).performClick();
        assertEquals("يجب إختيار نوع الفاتورة", dialogTitle());
        // TRDS 5 opens a return. Its save needs the number of the returned invoice, which is
        // stored as purchas_no.
        AztrhInvioce screen = Robolectric.buildActivity(AztrhInvioce.class, new Intent().putExtra("TRDS", 5)).setup().get();
        waitUntil(() -> text(screen, R.id.TrtyTypeText).equals("مرتجع مبيعات"));
        screen.findViewById(R.id.save).performClick();
        assertEquals("يجب إدخال رقم المرتجع", dialogTitle());
        type(screen, R.id.RturnedText, "1");
        screen.findViewById(R.id.save).performClick();
        waitForDialog("تم الحفظ بنجاح");
        assertEquals("1", one("SELECT purchas_no FROM aztrh WHERE company='VALCO' AND tr_ty='51' AND tr_no=2").get("purchas_no"));
    }

    @Test
    public void waraPicksTheClientBySearchAndSavesItsSumCodeInsteadOfARemark() {
        signIn("WARA", "wara1", "1");
        AztrhInvioce screen = Robolectric.buildActivity(AztrhInvioce.class, new Intent().putExtra("TRDS", 102)).setup().get();
        // For WARA the remark field is hidden and a sum-code spinner takes its place.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutRmrkText).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutsumcdSpinnerFull).getVisibility());
        waitUntil(() -> !text(screen, R.id.ClientText).isEmpty());
        // The client is chosen through the search dialog, and the sum code then follows from that
        // client.
        pick(screen, R.id.ClientText, "الوادي");
        waitUntil(() -> text(screen, R.id.SumcdText).equals("فرع الملز"));
        screen.findViewById(R.id.save).performClick();
        waitForDialog("تم الحفظ بنجاح");
        Map<String, Object> row = one("SELECT * FROM aztrh WHERE company='WARA' AND tr_ty='11' AND tr_no=2");
        assertEquals("120001", row.get("acc_no"));
        assertEquals("1", row.get("sum_cd"));
    }

    @Test
    public void aSavedInvoiceWithoutLinesKeepsTheUserAndDeletingItStartsANewOne() {
        signIn("VALCO", "admin", "1");
        AztrhInvioce screen = Robolectric.buildActivity(AztrhInvioce.class, new Intent().putExtra("TRDS", 102)).setup().get();
        waitUntil(() -> !text(screen, R.id.ClientText).isEmpty());
        screen.findViewById(R.id.save).performClick();
        waitForDialog("تم الحفظ بنجاح");
        // Going back from a saved header with no lines shows a warning and keeps the screen open.
        screen.onBackPressed();
        waitForDialog("الفاتورة لا تحتوي على أصناف، يجب إضافة صنف أو حذف الفاتورة");
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.delete).performClick();
        alertYes();
        waitUntil(() -> server.query("SELECT * FROM aztrh WHERE company='VALCO' AND tr_ty='11' AND tr_no=2").isEmpty());
        // Once deleted, the number field returns to its automatic-number text, and the save and
        // delete buttons swap back.
        waitUntil(() -> text(screen, R.id.TR_NO).startsWith("سيتم إنشاء الرقم"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.save).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.delete).getVisibility());
        // With nothing saved, back finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPrintOrDeleteThatCannotReachTheServerClosesItsProgressAndTheDeleteSaysSo() {
        signIn("VALCO", "admin", "1");
        // This static is set before the build, as in InvoiceLinesTest, so the client's sum codes
        // load first.
        AztrhInvioce.SPN_ITMES_client = "120002"; // see InvoiceLinesTest
        AztrhInvioce screen = Robolectric.buildActivity(AztrhInvioce.class, InvoiceLinesTest.creditSale1()).setup().get();
        waitUntil(() -> text(screen, R.id.TrtyTypeText).equals("فاتورة مبيعات آجلة"));
        // Port 1 on loopback refuses connections, so both the print and the delete fail at once.
        new MainFunction().SetApiUrl(context, "http://127.0.0.1:1/az/"); // nothing listens there
        screen.findViewById(R.id.print).performClick();
        // The print's progress dialog must close even though its request failed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.delete).performClick();
        alertYes();
        waitUntil(() -> "لم يتم حذف الفاتورة".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theLocationPollStopsWhenTheScreenIsDestroyed() {
        signIn("VALCO", "admin", "1");
        // GPS is enabled and both location permissions are granted before setup, so the screen
        // registers its listener while it is created.
        shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<AztrhInvioce> screen = Robolectric.buildActivity(AztrhInvioce.class).setup();
        ShadowLocationManager gps = shadowOf(screen.get().locationManager);
        assertEquals(1, gps.getLocationUpdateListeners().size());
        screen.destroy();
        // Two minutes of main-looper time would run any delayed poll; the list must still be empty
        // afterwards, so no poll registered a listener again after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }
}
