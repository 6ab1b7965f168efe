/*
 * Exercises the receipt screens against the server StandInTest starts, signed in as user admin of
 * company VALCO at branch 1. savedReceipt picks a receipt type and cash box and saves, and most
 * tests build on that saved header: distributing amounts through Receipt_D, deleting, or starting
 * a new receipt. ReceiptView's list is tested on its own. Results are checked on screen and with
 * SQL against the server's acctrh and acctrd tables. The helpers poll with waitUntil because
 * spinners load, and saves complete, only as the app's requests are answered while the main looper
 * runs.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Receipts: the header (Receipt), its distribution (Receipt_D), delete, new, and the list (ReceiptView). */
public class ReceiptsTest extends StandInTest {
    /**
     * The text TR_NO shows for a receipt that is not yet saved; the tests compare against it
     * instead of a number.
     */
    private static final String NO_NUMBER = "سيتم إنشاء الرقم تلقائيا";

    @Before
    public void signInAsAdmin() {
        signIn("VALCO", "admin", "1");
        // The static field is cleared so each test starts with no line list.
        detail_receipt_fragment.view = null; // as in a fresh process: no line list shown yet
    }

    private Receipt openReceipt() {
        Receipt screen = Robolectric.buildActivity(Receipt.class).setup().get();
        // The cash-box list loads from the server, and the tests pick position 1 or 2, so they
        // wait for more than one entry.
        waitUntil(() -> count(screen, R.id.cshType) > 1);
        return screen;
    }

    private static int count(Activity screen, int spinner) {
        Spinner s = screen.findViewById(spinner);
        // A spinner that has no adapter yet counts as empty, so polling on it does not throw.
        return s.getAdapter() == null ? 0 : s.getAdapter().getCount();
    }

    private void choose(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // An always-true condition idles the main looper once, so work triggered by the selection
        // runs before the next step.
        waitUntil(() -> true);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The dialog shows the code's title with its runs of spaces as one. */
    private void waitForWarning(String title) {
        // String.valueOf turns a null title (no dialog shown) into "null", so the comparison fails
        // and polling continues instead of throwing.
        waitUntil(() -> title.equals(String.valueOf(dialogTitle()).trim()));
    }

    /** A cash receipt (type "0-...") from the first cash box, saved; Back leaves the pending save's dialog up. */
    private Receipt savedReceipt() {
        Receipt screen = openReceipt();
        // Type position 1 is saved as tr_ty '0', and cash-box position 1 is box '110001', as the
        // query in the first test checks.
        choose(screen, R.id.reciptType, 1);
        choose(screen, R.id.cshType, 1);
        screen.findViewById(R.id.save).performClick();
        screen.progressDialog.onBackPressed();
        assertTrue(screen.progressDialog.isShowing());
        // The success dialog appears only after the server has answered the save.
        waitForDialog("تم الحفظ بنجاح");
        return screen;
    }

    /** The texts shown under the view id, after a layout pass (which fills the lists' rows). */
    private static String shownTexts(Activity screen, int id) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        StringBuilder out = new StringBuilder();
        collect(screen.findViewById(id), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Every TextView's text is followed by '|', so a row reads like "1|name|500|rep|"; groups
        // are walked child by child, depth first, in order.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void savingAHeaderShowsItsNumberAndOffersTheOtherActions() {
        Receipt screen = savedReceipt();
        // In this data the first saved receipt gets number 3; the query requires exactly one
        // header row with that number, type '0' and cash box '110001'.
        assertEquals("3", text(screen, R.id.TR_NO));
        one("SELECT * FROM acctrh WHERE company = 'VALCO' AND tr_no = 3 AND tr_ty = '0' AND csh_cd = '110001'");
        // After a save, save is hidden, and new, distribution and delete are shown.
        assertTrue(!shown(screen, R.id.save) && shown(screen, R.id.newh) && shown(screen, R.id.amountDistribution) && shown(screen, R.id.delete));
        assertTrue(!screen.findViewById(R.id.reciptType).isEnabled()); // the saved type is the one delete and distribution send
        // the next Receipt screen starts unsaved: its save checks the form again
        Receipt next = openReceipt();
        next.findViewById(R.id.save).performClick();
        waitForWarning("يجب إختيار نوع السند");
    }

    @Test
    public void aChequeNeedsACashBoxItsNumberAndBank() {
        Receipt screen = openReceipt();
        choose(screen, R.id.reciptType, 2);
        // Type position 2 is the cheque type, saved as tr_ty '1', and it reveals the cheque and
        // bank fields.
        assertTrue(shown(screen, R.id.checklayout) && shown(screen, R.id.banklayout));
        // Each save that lacks a required field shows its warning, in this order: cash box, cheque
        // number, bank.
        screen.findViewById(R.id.save).performClick();
        waitForWarning("يجب إختيار الخزينة");
        choose(screen, R.id.cshType, 1);
        screen.findViewById(R.id.save).performClick();
        waitForWarning("يجب إدخال رقم الشيك");
        type(screen, R.id.checkno, "300400");
        screen.findViewById(R.id.save).performClick();
        waitForWarning("يجب إدخال البنك");
        // After the three refused saves, no header has been written.
        assertTrue(server.query("SELECT * FROM acctrh WHERE tr_no = 3").isEmpty());
        // A bank name with Arabic text, spaces and '&' must be stored whole, as the chkbnk query
        // checks.
        type(screen, R.id.bank, "الراجحي & شركاه");
        screen.findViewById(R.id.save).performClick();
        waitForDialog("تم الحفظ بنجاح");
        assertEquals("الراجحي & شركاه", one("SELECT chkbnk FROM acctrh WHERE tr_no = 3 AND tr_ty = '1' AND chkno = '300400'").get("chkbnk"));
    }

    /** Opens Receipt_D as amountDistribution does, saves one line and returns to the receipt. */
    private void distribute(Receipt receipt, String amount) {
        receipt.findViewById(R.id.amountDistribution).performClick();
        // Robolectric records the started activity instead of launching it, so the intent is read
        // back and Receipt_D is built from it by hand.
        Intent intent = shadowOf(receipt).getNextStartedActivity();
        Receipt_D d = Robolectric.buildActivity(Receipt_D.class, intent).setup().get();
        // Account, rep and currency lists all load from the server before anything is chosen.
        waitUntil(() -> count(d, R.id.Acc) > 1 && count(d, R.id.Rep) > 1 && count(d, R.id.Cur) > 1);
        choose(d, R.id.Acc, 1);
        d.FillRep(); // the rep list answering after the account was chosen
        long settled = System.currentTimeMillis() + 1000; // the chained reloads of reps and currencies
        waitUntil(() -> System.currentTimeMillis() > settled);
        // The account choice must survive the reloads that follow FillRep.
        assertEquals(1, ((Spinner) d.findViewById(R.id.Acc)).getSelectedItemPosition());
        // Rep position 2 and currency position 1 give rep_cd '2' and cur_cd '1' in the acctrd
        // query below.
        choose(d, R.id.Rep, 2);
        choose(d, R.id.Cur, 1);
        type(d, R.id.Debit, amount);
        type(d, R.id.notice, "دفعة");
        d.findViewById(R.id.save).performClick();
        d.progressDialog.onBackPressed();
        assertTrue(d.progressDialog.isShowing());
        waitForDialog(d.getString(R.string.SavingSuccess));
        d.findViewById(R.id.close).performClick();
        assertTrue(d.isFinishing());
        // Returns RESULT_CANCELED with no data, the result an activity finishing without setting
        // one gives.
        shadowOf(receipt).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void distributedLinesAreListedOnceAndAddedUp() {
        Receipt screen = savedReceipt();
        distribute(screen, "500");
        distribute(screen, "250");
        one("SELECT * FROM acctrd WHERE tr_no = 3 AND ln_no = 1 AND tr_ty = '0' AND acc_no = '120001' AND rep_cd = '2'"
                + " AND cur_cd = '1' AND val = 500 AND tr_ds_ar = 'دفعة'");
        // 500 + 250 = 750.
        waitUntil(() -> text(screen, R.id.total).equals("750"));
        waitUntil(() -> shownTexts(screen, R.id.fram2).contains("2|مؤسسة النور التجارية|250|خالد سعيد|"));
        // Each line appears once, in order 1 then 2, and fram2 having a single child shows the
        // line list was added once rather than once per distribution.
        assertEquals("1|مؤسسة النور التجارية|500|خالد سعيد|2|مؤسسة النور التجارية|250|خالد سعيد|", shownTexts(screen, R.id.fram2));
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.fram2)).getChildCount());
    }

    @Test
    public void deletingTheReceiptResetsTheForm() {
        Receipt screen = savedReceipt();
        screen.findViewById(R.id.delete).performClick();
        // TR_NO going back to the unsaved text marks the delete as done.
        waitUntil(() -> text(screen, R.id.TR_NO).equals(NO_NUMBER));
        assertTrue(server.query("SELECT * FROM acctrh WHERE tr_no = 3").isEmpty());
        assertTrue(shown(screen, R.id.save) && !shown(screen, R.id.delete) && !shown(screen, R.id.amountDistribution));
    }

    @Test
    public void aRefusedDeleteFreesTheScreen() {
        Receipt screen = savedReceipt();
        server.update("DELETE FROM acctrh WHERE tr_no = 3"); // gone meanwhile: the server answers result 0
        screen.findViewById(R.id.delete).performClick();
        // The dialog closes while the number stays, so the screen is usable again and the receipt
        // is not reset.
        waitUntil(() -> !screen.dialog.isShowing());
        assertEquals("3", text(screen, R.id.TR_NO));
    }

    @Test
    public void newReceiptResetsTheFormForTheNextOne() {
        Receipt screen = savedReceipt();
        screen.findViewById(R.id.newh).performClick();
        waitUntil(() -> true);
        assertEquals(NO_NUMBER, text(screen, R.id.TR_NO));
        assertEquals("0", text(screen, R.id.total));
        assertEquals(0, ((Spinner) screen.findViewById(R.id.reciptType)).getSelectedItemPosition());
        assertTrue(shown(screen, R.id.save) && !shown(screen, R.id.newh) && !shown(screen, R.id.delete));
        assertTrue(screen.findViewById(R.id.reciptType).isEnabled());
        choose(screen, R.id.reciptType, 1);
        // Cash-box position 2 is box '110002', as the query below checks, and the new receipt gets
        // number 4.
        choose(screen, R.id.cshType, 2);
        screen.findViewById(R.id.save).performClick();
        waitUntil(() -> text(screen, R.id.TR_NO).equals("4"));
        assertEquals("110002", one("SELECT csh_cd FROM acctrh WHERE tr_no = 4").get("csh_cd"));
    }

    @Test
    public void theListShowsEachReceiptOrTheEmptyState() {
        Activity list = Robolectric.buildActivity(ReceiptView.class).setup().get();
        // Waits until the list is visible and its rows are bound.
        waitUntil(() -> shown(list, R.id.layoutRecyle) && !shownTexts(list, R.id.RCRECEIPTVIEW).isEmpty());
        String view = list.getString(R.string.receipt_show);
        // Rows appear in descending receipt number, each showing number, type name, date, total
        // and the view label.
        assertEquals("2|سند قبض شيك|2025-01-11|750|" + view + "|1|سند قبض نقدي|2025-01-10|750|" + view + "|", shownTexts(list, R.id.RCRECEIPTVIEW));
        // With acctrh emptied, a freshly built list shows newLayout and hides the list.
        server.update("DELETE FROM acctrh");
        Activity empty = Robolectric.buildActivity(ReceiptView.class).setup().get();
        waitUntil(() -> shown(empty, R.id.newLayout));
        assertTrue(!shown(empty, R.id.layoutRecyle));
    }
}
