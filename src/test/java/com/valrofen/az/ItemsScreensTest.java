/*
 * Runs through the items query: supplier and status spinners filled from the server, a search
 * dialog that picks several items, and the Query button that opens the items view with those
 * filters. The dialog writes the picked codes into a static string, and the query and view read
 * the spinner choices from statics as well. The second test opens the items view with no filters
 * and checks one row's eight fields. shownRows makes the list's rows exist before any of them is
 * read.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The items query (qf_item with OpenSelctItemDg's dialog) and the items view (ViewItems). */
public class ItemsScreensTest extends StandInTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric lays out no ListView children by itself, so populateItems creates them after the
     * adapter count has been asserted; without it getChildAt returns null.
     */
    private static ListView shownRows(ViewItems screen, int count) {
        ListView list = screen.findViewById(R.id.ListItems);
        assertEquals(count, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void theQueryNarrowsTheItemsBySupplierStatusAndTheChosenItems() {
        signIn("VALCO", "admin", "1");
        qf_item query = Robolectric.buildActivity(qf_item.class).setup().get();
        Spinner supplier = query.findViewById(R.id.SpinnerSUPPLIER), stat = query.findViewById(R.id.SpinnerSTAT);
        // Four entries once loaded, the first of them the prompt.
        waitUntil(() -> supplier.getCount() == 4);
        assertEquals("إختر مورد ..", supplier.getItemAtPosition(0));
        supplier.setSelection(1);
        stat.setSelection(1);
        // The statics change only when the spinners' selection listeners run, so the test waits
        // for them instead of reading them right after setSelection.
        waitUntil(() -> qf_item.SPN_ITMES_SUPPLIER.equals("1") && qf_item.SPN_ITMES_STAT.equals("1"));

        query.findViewById(R.id.SelectITEMS).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rvcaddy) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rvcaddy);
        // The dialog's rows load after it opens, so the test waits for all four views.
        waitUntil(() -> rows.getChildCount() == 4);
        assertEquals(View.LAYOUT_DIRECTION_RTL, dialog.findViewById(R.id.RecyclerViewLayout).getLayoutDirection()); // Arabic
        EditText search = dialog.findViewById(R.id.search);
        search.setText("حليب");
        // Search filters the adapter at once; clearing it brings back all four rows, but their
        // views need another layout pass, hence the wait that follows.
        assertEquals(1, rows.getAdapter().getItemCount());
        search.setText("");
        assertEquals(4, rows.getAdapter().getItemCount());
        waitUntil(() -> rows.getChildCount() == 4);
        // Taps the first and third rows, then OK; the static gets their codes, each in single
        // quotes and separated by commas.
        rows.getChildAt(0).findViewById(R.id.Name).performClick();
        rows.getChildAt(2).findViewById(R.id.Name).performClick();
        dialog.findViewById(R.id.btndialogok).performClick();
        assertEquals("'1001','1003'", OpenSelctItemDg.SelectedItemss);

        query.findViewById(R.id.Query).performClick();
        // Query starts ViewItems; the test builds that activity from the captured intent.
        Intent next = shadowOf(query).getNextStartedActivity();
        ViewItems items = Robolectric.buildActivity(ViewItems.class, next).setup().get();
        // supplier 1 has 1001 and 1003; 1003's only batch has no balance, so status 1 drops it
        waitUntil(() -> items.data.size() > 0);
        // Two batches remain, and their batch numbers show in list order.
        ListView list = shownRows(items, 2);
        assertEquals("B1001", text(list.getChildAt(0), R.id.BS_NO));
        assertEquals("B1002", text(list.getChildAt(1), R.id.BS_NO));
    }

    @Test
    public void theItemsViewListsEveryBatchOfTheBranchWithItsFigures() {
        signIn("VALCO", "admin", "1");
        ViewItems items = Robolectric.buildActivity(ViewItems.class).setup().get();
        waitUntil(() -> items.data.size() > 0);
        // With no query, all five batches of the branch are listed.
        View row = shownRows(items, 5).getChildAt(0);
        String[] shown = {text(row, R.id.Item_cd), text(row, R.id.ITM_NM), text(row, R.id.PKNM), text(row, R.id.PRC),
                text(row, R.id.BAL), text(row, R.id.BS_NO), text(row, R.id.PRFT1), text(row, R.id.EXPDT)};
        // The eight fields are joined with | so that one assertion checks every field of the row.
        assertEquals("1001|حليب طازج 1 لتر|حبة|5.5|120|B1001|10|2026-03-31", String.join("|", shown));
        // The unfiltered view keeps the batch whose balance is 0, which the status filter in the
        // test above drops.
        assertTrue(items.data.stream().anyMatch(i -> i.getitM_CD().equals("1003") && i.getBAL().equals("0")));
    }
}
