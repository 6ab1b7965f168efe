/*
 * Drives the invoice list AztrhView under Robolectric: paging as it scrolls, retrying after a
 * failed page, filtering through FilterAztrh and the number lookup LookupResult, and the row
 * actions. The actions are viewing lines, editing the header and a delete that confirms twice.
 * Results of started screens are handed back by hand with receiveResult, so each helper must read
 * started() before building the next screen. The API address is switched to an unreachable port
 * and back to make single requests fail.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** AztrhView: the invoice list, its filter with LookupResult, and the row actions. */
public class InvoiceListTest extends InvoiceScreens {

    static int count(Activity list) {
        // Gives -1 while the list has no adapter, through InvoiceLinesTest.rows.
        return InvoiceLinesTest.rows(list.findViewById(R.id.recyclerView));
    }

    static View row(Activity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the list to its bottom, which asks for the next page. */
    static void bottom(Activity list) {
        NestedScrollView scroll = list.findViewById(R.id.idNestedSV);
        // Scrolling to the top first makes the next scroll a real change even when the list
        // already sits at its bottom.
        scroll.scrollTo(0, 0);
        // The child's height less the viewport's height is the largest offset the scroll view can
        // reach.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
    }

    private void apiUrl(String url) {
        new MainFunction().SetApiUrl(context, url);
    }

    @Test
    public void theListPagesAsItScrollsAgainAfterAFailedPageAndAFilterReturnsShowTheirNumberAndAnEmptyBranchSaysSo() {
        signIn("VALCO", "admin", "1");
        // With the branch's two stored invoices, these 11 make 13, so the first page shows 10 and
        // the second shows 3.
        for (int no = 2; no <= 12; no++) {
            server.update("INSERT INTO aztrh VALUES ('VALCO','1','11',?,DATE '2025-01-01','120003','1','','','admin','0')", no);
        }
        AztrhView list = Robolectric.buildActivity(AztrhView.class).setup().get();
        waitUntil(() -> count(list) == 10);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.PrintedLayout).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.LayoutRturnedText).getVisibility());
        apiUrl("http://127.0.0.1:1/az/"); // page 2 fails: nothing listens there
        bottom(list);
        // After the failed page the loading indicator must hide, or no further page would be asked
        // for.
        waitUntil(() -> list.findViewById(R.id.isLoadingPB).getVisibility() == View.GONE);
        apiUrl(server.baseUrl());
        // Scrolling again retries the failed page against the working address.
        bottom(list);
        waitUntil(() -> count(list) == 13);
        // An empty filter reloads from page one, so the count drops to 10 before paging again.
        filter(list, "", null);
        waitUntil(() -> count(list) == 10);
        bottom(list);
        waitUntil(() -> count(list) == 13);
        AztrhView returns = Robolectric.buildActivity(AztrhView.class, new Intent().putExtra("TRDS", 5)).setup().get();
        assertEquals("فواتير المرتجع", text(returns, R.id.TITLE));
        waitUntil(() -> count(returns) == 1);
        assertEquals(View.VISIBLE, row(returns, 0).findViewById(R.id.LayoutRturnedText).getVisibility());
        assertEquals("1", text(row(returns, 0), R.id.RturnedText));
        // In branch 2 there are no purchase invoices, so the screen shows its "new" layout instead
        // of rows.
        signIn("VALCO", "admin", "2");
        AztrhView empty = Robolectric.buildActivity(AztrhView.class, new Intent().putExtra("TRDS", 2)).setup().get();
        waitUntil(() -> empty.findViewById(R.id.newLayout).getVisibility() == View.VISIBLE);
    }

    /** Fills the filter and hands its result back to the list. */
    private void filter(AztrhView list, String from, String trno) {
        list.findViewById(R.id.filter).performClick();
        // The filter screen's intent is read here so its result can be handed back to the same
        // request.
        Intent asked = started(list);
        FilterAztrh filter = Robolectric.buildActivity(FilterAztrh.class, asked).setup().get();
        type(filter, R.id.FromDate, from);
        if (trno != null) {
            filter.findViewById(R.id.lookup).performClick();
            Intent lookUp = started(filter);
            // The number lookup is opened for a single choice.
            assertFalse(lookUp.getBooleanExtra("Multi", true));
            LookupResult lookup = Robolectric.buildActivity(LookupResult.class, lookUp).setup().get();
            RecyclerView found = lookup.findViewById(R.id.RecyclerViewLookups);
            waitUntil(() -> InvoiceLinesTest.rows(found) == 10);
            View client = found.findViewHolderForAdapterPosition(1).itemView;
            assertEquals("شركة الأمل", text(client, R.id.alertTextView));
            client.performClick();
            found.scrollBy(0, 100000); // each scroll to the bottom loads the next page (of 4), keeping the others
            waitUntil(() -> InvoiceLinesTest.rows(found) == 20);
            found.scrollBy(0, 100000);
            waitUntil(() -> InvoiceLinesTest.rows(found) >= 30);
            // One second of idle time with no scroll must not load a fourth page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(30, InvoiceLinesTest.rows(found));
            lookup.findViewById(R.id.ok).performClick();
            // The lookup's own result intent is what fills the filter's number field.
            shadowOf(filter).receiveResult(lookUp, Activity.RESULT_OK, shadowOf(lookup).getResultIntent());
            assertEquals(trno, text(filter, R.id.Trno));
        }
        filter.findViewById(R.id.ok).performClick();
        // The filter's own result code and intent are passed back, whatever they are.
        shadowOf(list).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    @Test
    public void theFilterReloadsFromPageOneWithANumberLookedUpAndAnEmptyFilterClearsItEvenAfterAFailedFirstLoad() {
        signIn("VALCO", "admin", "1");
        for (int no = 2; no <= 28; no++) { // other branch's invoices, older: they page the number look-up
            server.update("INSERT INTO aztrh VALUES ('VALCO','2','11',?,DATE '2024-01-01','120001','1','','','admin','0')", no);
        }
        // The first load goes to a closed port, so it fails and only its progress dialog has to
        // close.
        apiUrl("http://127.0.0.1:1/az/");
        AztrhView list = Robolectric.buildActivity(AztrhView.class).setup().get();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        apiUrl(server.baseUrl());
        list.findViewById(R.id.filter).performClick();
        FilterAztrh wrong = Robolectric.buildActivity(FilterAztrh.class, started(list)).setup().get();
        // Month 13 is refused with the bad-date dialog before the filter closes.
        type(wrong, R.id.ToDate, "2025-13-01");
        wrong.findViewById(R.id.ok).performClick();
        assertEquals(wrong.getString(R.string.inv_bad_date), dialogTitle());
        // Invoices from 2025-01-11 on, with number 1 looked up, leave only the credit sale of شركة
        // الأمل.
        filter(list, "2025-01-11", "1");
        waitUntil(() -> count(list) == 1 && text(row(list, 0), R.id.accnm).equals("شركة الأمل"));
        filter(list, "", null);
        // The empty filter clears both conditions, so the branch's two invoices come back.
        waitUntil(() -> count(list) == 2);
    }

    @Test
    public void aRowOpensItsLinesAndItsInvoiceWhichLoadsItsTypeAndSavesAgain() {
        signIn("VALCO", "admin", "1");
        AztrhView list = Robolectric.buildActivity(AztrhView.class).setup().get();
        waitUntil(() -> count(list) == 2);
        row(list, 0).findViewById(R.id.View).performClick();
        Intent lines = started(list);
        assertEquals(AztrdView.class.getName(), lines.getComponent().getClassName());
        assertEquals("1", lines.getStringExtra("TR_NO"));
        assertEquals("12", lines.getStringExtra("TR_TY"));
        AztrdView shown = Robolectric.buildActivity(AztrdView.class, lines).setup().get();
        RecyclerView items = shown.findViewById(R.id.RCAZTRHVIEW);
        waitUntil(() -> InvoiceLinesTest.rows(items) == 1);
        View line = items.findViewHolderForAdapterPosition(0).itemView;
        // The press is built from raw touch events so that the long-press timeout elapses between
        // down and up.
        line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a long press asks to delete the line
        line.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Letting go after a long press must not also count as a tap that opens the line.
        assertNull(started(shown));
        row(list, 0).findViewById(R.id.edit).performClick();
        Intent edit = awaitStarted(list);
        // Editing passes the invoice's own type, not a TRDS sale kind.
        assertFalse(edit.hasExtra("TRDS"));
        AztrhInvioce.SPN_ITMES_client = "120002"; // see InvoiceLinesTest: the sum codes of the last client load first
        AztrhInvioce invoice = Robolectric.buildActivity(AztrhInvioce.class, edit).setup().get();
        waitUntil(() -> text(invoice, R.id.TrtyTypeText).equals("فاتورة مبيعات آجلة") && text(invoice, R.id.total).equals("12"));
        assertEquals("شركة الأمل", text(invoice, R.id.ClientText));
        invoice.findViewById(R.id.Refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Refresh must replace the lines fragment, not add a second one beside it.
        assertEquals(1, ((ViewGroup) invoice.findViewById(R.id.fram2)).getChildCount()); // the lines shown once
        type(invoice, R.id.RmrkText, "عدلت");
        invoice.findViewById(R.id.save).performClick();
        waitForDialog("تم الحفظ بنجاح");
        assertEquals("عدلت", one("SELECT rmrk FROM aztrh WHERE company='VALCO' AND tr_ty='12' AND tr_no=1").get("rmrk"));
    }

    @Test
    public void aReturnOpenedFromTheListSavesUnchangedWithItsRemarkAndReturnNumber() {
        signIn("VALCO", "admin", "1");
        AztrhView returns = Robolectric.buildActivity(AztrhView.class, new Intent().putExtra("TRDS", 5)).setup().get();
        waitUntil(() -> count(returns) == 1);
        row(returns, 0).findViewById(R.id.edit).performClick();
        // The return belongs to client 120001, so that client's sum codes are set to load first.
        AztrhInvioce.SPN_ITMES_client = "120001";
        AztrhInvioce invoice = Robolectric.buildActivity(AztrhInvioce.class, awaitStarted(returns)).setup().get();
        waitUntil(() -> text(invoice, R.id.TrtyTypeText).equals("مرتجع مبيعات"));
        assertEquals("مرتجع تالف", text(invoice, R.id.RmrkText));
        invoice.findViewById(R.id.save).performClick();
        waitForDialog("تم الحفظ بنجاح");
        Map<String, Object> saved = one("SELECT rmrk, purchas_no FROM aztrh WHERE company='VALCO' AND tr_ty='51' AND tr_no=1");
        assertEquals("مرتجع تالف", saved.get("rmrk"));
        assertEquals("1", saved.get("purchas_no"));
    }

    @Test
    public void deleteAsksTwiceThenTheRowGoesAndAPrintedInvoiceIsRefused() {
        signIn("VALCO", "admin", "1");
        AztrhView list = Robolectric.buildActivity(AztrhView.class).setup().get();
        waitUntil(() -> count(list) == 2);
        row(list, 1).findViewById(R.id.delete).performClick();
        // A delete asks twice; only after both answers does the printed invoice (row 1) get
        // refused.
        alertYes();
        alertYes();
        waitForDialog("لا يمكن حذف فاتورة مطبوعة");
        row(list, 0).findViewById(R.id.delete).performClick();
        alertYes();
        alertYes();
        waitUntil(() -> count(list) == 1);
        // The remaining row is the opening invoice, and no type-12 header is left on the server.
        assertEquals("فاتورة افتتاحية", text(row(list, 0), R.id.rmrk));
        assertEquals(0, server.query("SELECT * FROM aztrh WHERE company='VALCO' AND tr_ty='12'").size());
    }
}
