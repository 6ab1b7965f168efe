/*
 * Drives the invoice lines screens Invoice_D and AztrdView under Robolectric: picking or scanning
 * an item, pricing it, applying discounts, saving, editing in place and deleting. A line screen is
 * built either from the intent that AztrhInvioce or AztrdView starts, or from a direct intent with
 * Trno, Trty and AccNo. The tests then wait for the screen's lookups and check the stored aztrd
 * rows. creditSale1, rows and num are static so that the header and list tests can reuse them.
 * Totals are checked as the screen's text, for example "22.050", while the stored decimals go
 * through num.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Invoice_D and AztrdView: adding, scanning, editing and deleting invoice lines. */
public class InvoiceLinesTest extends InvoiceScreens {

    /** The extras AdpterAztrh's edit gives for VALCO's credit sale 1 of branch 1. */
    static Intent creditSale1() {
        // These match the stored VALCO credit sale 1 (type 12, client 120002), whose total the
        // header shows as 12.
        return new Intent().putExtra("Trno", "1").putExtra("TrNm", "فاتورة مبيعات آجلة").putExtra("Trty", "12")
                .putExtra("Loc", "1").putExtra("Sumcd", "1").putExtra("SumNm", "المركز الرئيسي").putExtra("AccNO", "120002")
                .putExtra("AccNm", "شركة الأمل").putExtra("Printed", "0").putExtra("TrDt", "2025-01-11");
    }

    static int rows(RecyclerView list) {
        // Returns -1 when no adapter is set yet, so a list that has not loaded can be told apart
        // from an empty one.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static String num(Object value) {
        // stripTrailingZeros alone would turn 20.000 into 2E+1; toPlainString gives "20", and 7.50
        // becomes "7.5".
        return ((BigDecimal) value).stripTrailingZeros().toPlainString();
    }

    /** Whether the search spinner that the text opens lists the name; its dialog is closed again. */
    static boolean lists(Activity screen, int textId, String name) {
        // The click opens the search dialog, whose content has the filter box as child 0 and the
        // result list as child 1.
        screen.findViewById(textId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout content = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) content.getChildAt(0)).setText(name);
        // The result list is read right after the filter text is set; callers poll this through
        // waitUntil because the item list may still be loading.
        boolean listed = ((ListView) content.getChildAt(1)).getAdapter().getCount() > 0;
        // Dismissing the dialog lets the next call's click open a new one, which
        // getLatestAlertDialog then returns.
        dialog.dismiss();
        return listed;
    }

    @Test
    public void aLineIsPickedPricedDiscountedAndSavedThenTheInvoiceListsItAndAddsUp() {
        signIn("VALCO", "admin", "1");
        // The screen loads the sum codes of the last chosen client (a static) before the invoice's
        // own; Robolectric reports setSelection(-1) on an empty list as a selection, a device doesn't.
        AztrhInvioce.SPN_ITMES_client = "120002";
        AztrhInvioce invoice = Robolectric.buildActivity(AztrhInvioce.class, creditSale1()).setup().get();
        waitUntil(() -> text(invoice, R.id.total).equals("12"));
        invoice.findViewById(R.id.addItems).performClick();
        Intent add = started(invoice);
        Invoice_D line = Robolectric.buildActivity(Invoice_D.class, add).setup().get();
        line.findViewById(R.id.save).performClick();
        assertEquals("يجب إختيار الصنف", dialogTitle());
        // a second top-level group lists its own items, not the first one's
        waitUntil(() -> lists(line, R.id.ItemText, "")); // the opening list has come
        pick(line, R.id.MainMainItemText, "منظفات");
        // Both checks are repeated together: the new group's items must include powder and must no
        // longer include juice.
        waitUntil(() -> lists(line, R.id.ItemText, "مسحوق") && !lists(line, R.id.ItemText, "عصير"));
        pick(line, R.id.MainMainItemText, "مواد غذائية");
        pick(line, R.id.ItemText, "عصير برتقال");
        waitUntil(() -> text(line, R.id.PRICE).equals("7.0") && text(line, R.id.CstcdText).equals("المراعي")
                && text(line, R.id.PkidNm).equals("حبة") && line.findViewById(R.id.PRICE).isEnabled());
        // Choosing the retail price degree replaces the list price 7.0 with 7.5.
        pick(line, R.id.PriceDgreeText, "تجزئة");
        waitUntil(() -> text(line, R.id.PRICE).equals("7.5"));
        // An empty quantity is refused before any other check on the quantity.
        type(line, R.id.QTY, "");
        line.findViewById(R.id.save).performClick();
        assertEquals("يجب إدخال الكمية", dialogTitle()); // the dialog shows the code's two spaces as one
        type(line, R.id.PRICE, "7.5"); // no quantity to total yet
        type(line, R.id.QTY, "3");
        type(line, R.id.QTY1, "3");
        // 3 × 7.5 = 22.5, less this client's 2% on the juice (0.45), gives 22.05, shown with three
        // decimals.
        waitUntil(() -> text(line, R.id.TOTAL).equals("22.050"));
        line.findViewById(R.id.save).performClick();
        waitUntil(() -> server.query("SELECT * FROM aztrd WHERE company='VALCO' AND tr_ty='12' AND tr_no=1 AND ln_no=2").size() == 1);
        Map<String, Object> row = one("SELECT * FROM aztrd WHERE company='VALCO' AND tr_ty='12' AND tr_no=1 AND ln_no=2");
        assertEquals("1003", row.get("itm_cd"));
        assertEquals("3", num(row.get("qty")));
        assertEquals("7.5", num(row.get("prc")));
        assertEquals("0.45", num(row.get("disc")));
        assertEquals("2", row.get("rnk"));
        assertEquals("1", row.get("cst_cd"));
        line.findViewById(R.id.close).performClick();
        // Handing the canceled result back to the invoice makes it reload its lines and totals.
        shadowOf(invoice).receiveResult(add, Activity.RESULT_CANCELED, null);
        // 12 from the existing line plus 22.05 gives 34.05. The only discount is the new 0.45, and
        // the fragment's list now has both lines.
        waitUntil(() -> text(invoice, R.id.total).equals("34.05") && text(invoice, R.id.totalDisc).equals("0.45")
                && rows(detail_Aztrd_fragment.view.findViewById(R.id.recyclerView2)) == 2);
    }

    @Test
    public void waraWeighsTheLineItsQuantityIsTheCountTimesThePackageFactor() {
        signIn("WARA", "wara1", "1");
        // AllowEditPrc answers no success for a user the server doesn't know: prices then come from GetPrice only
        server.update("DELETE FROM users WHERE company='WARA' AND userid='wara1'");
        Invoice_D line = Robolectric.buildActivity(Invoice_D.class,
                new Intent().putExtra("Trno", "1").putExtra("Trty", "11").putExtra("AccNo", "120001")).setup().get();
        // For WARA the quantity field is a weight that the screen fills, so it cannot be typed
        // into.
        assertEquals("الوزن", text(line, R.id.qtylbl));
        assertFalse(line.findViewById(R.id.QTY).isEnabled());
        assertEquals(View.VISIBLE, line.findViewById(R.id.Main2ItemLayout).getVisibility());
        pick(line, R.id.MainItemText, "دواجن");
        pick(line, R.id.ItemText, "دجاج");
        // the item's own price rounds (its default package) may answer after the carton is chosen: choose it again then
        waitUntil(() -> {
            if (!text(line, R.id.PkidNm).equals("كرتون")) pick(line, R.id.PkidNm, "كرتون");
            return text(line, R.id.PRICE).equals("155.0") && text(line, R.id.CstcdText).equals("وارة");
        });
        // A one-element array lets the anonymous watcher count changes from inside its method.
        int[] qtySets = {0};
        ((EditText) line.findViewById(R.id.QTY)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { qtySets[0]++; }
            public void afterTextChanged(Editable s) { }
        });
        type(line, R.id.QTY1, "2");
        // Two cartons give 20.0, so the carton factor here is 10.
        assertEquals("20.0", text(line, R.id.QTY));
        // 20 × 155 = 3100, and 3% of that is 93, so the total is 3007.
        waitUntil(() -> text(line, R.id.TOTAL).equals("3007.000")); // 3% off for this client
        // Only the change from typing QTY1 may set QTY; later price and discount answers must not
        // rewrite it.
        assertEquals(1, qtySets[0]); // the discount and price lookups set it no more
        line.findViewById(R.id.save).performClick();
        waitUntil(() -> server.query("SELECT * FROM aztrd WHERE company='WARA' AND ln_no=2").size() == 1);
        Map<String, Object> row = one("SELECT * FROM aztrd WHERE company='WARA' AND ln_no=2");
        assertEquals("20", num(row.get("qty")));
        assertEquals("2", num(row.get("qty1")));
        // The stored package id 2 is the carton chosen above.
        assertEquals("2", row.get("pkid"));
    }

    @Test
    public void aScannedBarcodeChoosesAndPricesTheItemAndAnUnknownOneIsTold() {
        signIn("VALCO", "admin", "1");
        // The camera permission is granted first so that the barcode button starts the scanner
        // instead of asking for it.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        Invoice_D line = Robolectric.buildActivity(Invoice_D.class,
                new Intent().putExtra("Trno", "1").putExtra("Trty", "12").putExtra("AccNo", "120002")).setup().get();
        line.findViewById(R.id.BarCode).performClick();
        Intent scan = started(line);
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        // The scanner's answer is given by hand as a RESULT_OK intent carrying SCAN_RESULT.
        shadowOf(line).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6281000000035"));
        waitUntil(() -> text(line, R.id.ItemText).equals("عصير برتقال 1 لتر") && text(line, R.id.PRICE).equals("7.0")
                && text(line, R.id.CstcdText).equals("المراعي"));
        line.findViewById(R.id.BarCode).performClick();
        // A barcode that no item has leaves the line unchanged and shows a toast.
        shadowOf(line).receiveResult(started(line), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "999"));
        waitUntil(() -> "عفوا صنف غير موجود".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Scans the item's barcode into the line, waits for its price, then gives its quantity. */
    private void scan(Invoice_D line, String barcode, String price, String qty) {
        line.findViewById(R.id.BarCode).performClick();
        // Each scan starts a new scanner activity, so its own intent is answered.
        shadowOf(line).receiveResult(started(line), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
        waitUntil(() -> text(line, R.id.PRICE).equals(price));
        type(line, R.id.QTY1, qty);
        // QTY is typed last so that its value is the one kept, whatever typing QTY1 does to it.
        type(line, R.id.QTY, qty);
    }

    @Test
    public void eachLineOfAnInvoiceStoresItsOwnDiscount() {
        signIn("VALCO", "admin", "1");
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        Invoice_D line = Robolectric.buildActivity(Invoice_D.class,
                new Intent().putExtra("Trno", "1").putExtra("Trty", "12").putExtra("AccNo", "120002")).setup().get();
        scan(line, "6281000000035", "7.0", "3");   // orange juice: 2% for every client
        // 3 × 7.0 = 21, and 2% of that is 0.42, which leaves 20.58.
        waitUntil(() -> text(line, R.id.TOTAL).equals("20.580"));
        line.findViewById(R.id.save).performClick();
        waitUntil(() -> server.query("SELECT * FROM aztrd WHERE company='VALCO' AND tr_ty='12' AND tr_no=1 AND ln_no=2").size() == 1);
        // The same screen stays open after a save, so the second scan fills a new line, number 3.
        scan(line, "6281000000028", "4.0", "2");   // laban: no discount for this client
        waitUntil(() -> text(line, R.id.TOTAL).equals("8.000"));
        type(line, R.id.DISC, "1");   // but one typed in
        line.findViewById(R.id.save).performClick();
        waitUntil(() -> server.query("SELECT * FROM aztrd WHERE company='VALCO' AND tr_ty='12' AND tr_no=1 AND ln_no=3").size() == 1);
        assertEquals("0.42", num(one("SELECT disc FROM aztrd WHERE company='VALCO' AND tr_ty='12' AND tr_no=1 AND ln_no=2").get("disc")));
        Map<String, Object> laban = one("SELECT * FROM aztrd WHERE company='VALCO' AND tr_ty='12' AND tr_no=1 AND ln_no=3");
        assertEquals("1", num(laban.get("disc")));
        assertEquals("7", num(laban.get("total")));
    }

    @Test
    public void aTappedLineSavesInPlaceKeepingItsPriceAndDiscountRateAndNewLineOpensABlankLineOfTheSameInvoice() {
        signIn("VALCO", "admin", "1");
        // The line's price was typed (the list price is 4) and this client has 4% off laban.
        server.update("UPDATE aztrd SET prc=3.75, disc=0.45, total=10.8 WHERE company='VALCO' AND tr_ty='12' AND tr_no=1");
        server.update("INSERT INTO disc VALUES ('VALCO', '1002', '120002', 4)");
        AztrdView lines = Robolectric.buildActivity(AztrdView.class, new Intent().putExtra("TR_NO", "1").putExtra("TR_TY", "12")).setup().get();
        RecyclerView list = lines.findViewById(R.id.RCAZTRHVIEW);
        waitUntil(() -> rows(list) == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Invoice_D unchanged = Robolectric.buildActivity(Invoice_D.class, started(lines)).setup().get();
        assertEquals("لبن 1 لتر", text(unchanged, R.id.ItemText));
        unchanged.findViewById(R.id.save).performClick();
        // An unchanged save keeps the typed price, the discount and the total instead of pricing
        // the line again.
        waitUntil(() -> "تم الإضافة بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> kept = one("SELECT * FROM aztrd WHERE company='VALCO' AND tr_ty='12' AND tr_no=1");
        assertEquals("3.75", num(kept.get("prc")));
        assertEquals("0.45", num(kept.get("disc")));
        assertEquals("10.8", num(kept.get("total")));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Invoice_D line = Robolectric.buildActivity(Invoice_D.class, started(lines)).setup().get();
        // This waits for the price-edit permission to arrive, so the quantities below are typed
        // after the screen's price handling is settled.
        waitUntil(() -> line.AllowEditPrc);
        type(line, R.id.QTY1, "5");
        type(line, R.id.QTY, "5");
        // 5 × 3.75 = 18.75. The kept 4% rate gives 0.75 off, so the total is 18.000, with the
        // price 3.75 unchanged.
        waitUntil(() -> text(line, R.id.TOTAL).equals("18.000"));
        line.findViewById(R.id.save).performClick();
        waitUntil(() -> num(one("SELECT qty FROM aztrd WHERE company='VALCO' AND tr_ty='12' AND tr_no=1").get("qty")).equals("5"));
        Map<String, Object> row = one("SELECT * FROM aztrd WHERE company='VALCO' AND tr_ty='12' AND tr_no=1");
        assertEquals("3.75", num(row.get("prc")));
        assertEquals("0.75", num(row.get("disc")));
        assertEquals("18", num(row.get("total")));
        line.findViewById(R.id.newh).performClick();
        Intent blank = started(line);
        // A new line carries no AztrdModel extra, only the invoice's keys, so the screen opens
        // blank.
        assertNull(blank.getExtras().get("AztrdModel"));
        assertEquals("1", blank.getStringExtra("Trno"));
        assertEquals("12", blank.getStringExtra("Trty"));
        assertEquals("120002", blank.getStringExtra("AccNo"));
    }

    @Test
    public void linesAreDeletedFromTheirScreenAndByLongPressWithNoInvoiceScreenOpened() {
        signIn("VALCO", "admin", "1");
        // Clearing the invoice screen's static total matches a run where no AztrhInvioce has been
        // opened, so both deletes must work without it.
        AztrhInvioce.total = null;
        AztrdView sale = Robolectric.buildActivity(AztrdView.class, new Intent().putExtra("TR_NO", "1").putExtra("TR_TY", "12")).setup().get();
        RecyclerView list = sale.findViewById(R.id.RCAZTRHVIEW);
        waitUntil(() -> rows(list) == 1);
        // A long press asks for confirmation; answering yes removes both the row and the stored
        // line.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        alertYes();
        waitUntil(() -> rows(list) == 0);
        assertTrue(server.query("SELECT * FROM aztrd WHERE company='VALCO' AND tr_ty='12'").isEmpty());
        // The purchase invoice (type 21) is deleted from its opened line screen instead.
        AztrdView buy = Robolectric.buildActivity(AztrdView.class, new Intent().putExtra("TR_NO", "1").putExtra("TR_TY", "21")).setup().get();
        RecyclerView buyList = buy.findViewById(R.id.RCAZTRHVIEW);
        waitUntil(() -> rows(buyList) == 1);
        buyList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Invoice_D line = Robolectric.buildActivity(Invoice_D.class, started(buy)).setup().get();
        line.findViewById(R.id.delete).performClick();
        waitUntil(() -> server.query("SELECT * FROM aztrd WHERE company='VALCO' AND tr_ty='21'").isEmpty());
    }
}
