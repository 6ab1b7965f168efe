/*
 * Tests ChangeBranch opened with and without an InvoiceType extra. Each test picks a branch in
 * BranchText, presses ok, and reads the result back through MainFunction and the next started
 * Intent. The expected targets fix the mapping: type 5 opens AztrhView with TRDS 102, type 7 opens
 * tasks_h with FromVisit true, and no type shows a success dialog instead of opening a screen.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Choosing the branch: refused without one, stored when picked, then the screen that was asked for. */
public class ChangeBranchTest extends StandInTest {

    private Activity open(Intent intent) {
        return Robolectric.buildActivity(ChangeBranch.class, intent).setup().get();
    }

    @Test
    public void okWithoutABranchIsRefusedAndAPickedOneIsStoredAndOpensTheAskedScreen() {
        // The empty third argument leaves no branch stored, so pressing ok must be refused first.
        signIn("VALCO", "admin", "");
        Activity screen = open(new Intent(context, ChangeBranch.class).putExtra("InvoiceType", 5));
        screen.findViewById(R.id.ok).performClick();
        waitForDialog("يجب إختيار الفرع");
        pick(screen, R.id.BranchText, "جدة");
        // The field shows the branch as id, dash and name.
        assertEquals("2-فرع جدة", ((TextView) screen.findViewById(R.id.BranchText)).getText().toString());
        screen.findViewById(R.id.ok).performClick();
        // GetLoc is expected to hold only the id part "2", while GetLocName holds the full "2-…"
        // text.
        assertEquals("2", new MainFunction().GetLoc(context));
        assertEquals("2-فرع جدة", new MainFunction().GetLocName(context));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AztrhView.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("TRDS", 0));
    }

    @Test
    public void theStoredBranchIsPreselectedAndWithoutATypeOkSaysItIsChosen() {
        signIn("VALCO", "admin", "1");
        Activity screen = open(new Intent(context, ChangeBranch.class));
        // With "1" given at sign-in, the main branch is already selected when the screen opens.
        assertEquals("1-الفرع الرئيسي", ((TextView) screen.findViewById(R.id.BranchText)).getText().toString());
        screen.findViewById(R.id.ok).performClick();
        waitForDialog("تم اختيار الفرع بنجاح");
        // A second instance shows that type 7 goes to tasks_h rather than to an invoice list.
        Activity visit = open(new Intent(context, ChangeBranch.class).putExtra("InvoiceType", 7));
        visit.findViewById(R.id.ok).performClick();
        Intent next = shadowOf(visit).getNextStartedActivity();
        assertEquals(tasks_h.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("FromVisit", false));
    }
}
