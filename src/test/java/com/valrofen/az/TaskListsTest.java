/*
 * Exercises paged lists: tasks and visits in TaskView, chosen by the boolean FromVisit extra, and
 * a task's remarks in Task_DetailView, chosen by the PlnId string extra. Rows are seeded with
 * server.update, and results are read both from the RecyclerView adapter's item count and from the
 * database. The counts the tests wait for show pages of ten: 10 after opening, 20 once the end is
 * reached, and the rest after the last row.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The tasks and visits lists, a task's remarks and a new remark (TaskView, Task_DetailView, tasks_d). */
public class TaskListsTest extends StandInTest {

    private RecyclerView rows(Activity screen) {
        // Idling the main looper first applies queued adapter updates before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.recyclerView);
    }

    private int count(Activity screen) {
        RecyclerView list = rows(screen);
        // -1 means there is no adapter yet, so a wait for 0 rows is met only by a list that loaded
        // and then emptied.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private Activity open(Class<? extends Activity> screen, String extra, Object value) {
        Intent intent = new Intent(context, screen);
        // Booleans go in as boolean extras. Any other value is cast to String, so another type
        // throws ClassCastException.
        if (value instanceof Boolean) intent.putExtra(extra, (Boolean) value); else intent.putExtra(extra, (String) value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Scrolls to the end, and there once more while the next page is on its way: that page alone comes. */
    private void scrollTwiceAtTheEnd(Activity screen, int rows) throws InterruptedException {
        RecyclerView list = rows(screen);
        list.scrollBy(0, 100000);
        // Moving back one pixel and forward again fires a second scroll event at the bottom while
        // the page it asked for is still loading.
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        // The pause lets a duplicate page request land, and the equality check below then catches
        // it as too many rows.
        Thread.sleep(500);
        waitUntil(() -> count(screen) >= rows);
        assertEquals(rows, count(screen));
    }

    @Test
    public void tasksPageAsTheListScrollsAndAssignMeKeepsTheUsersOwn() throws Exception {
        signIn("VALCO", "admin", "1");
        // Seeds 22 tasks with pln_id 10 to 31. The 11 even ones belong to admin and the rest to
        // sales1.
        for (int i = 10; i < 32; i++) {
            server.update("INSERT INTO task VALUES ('VALCO',?,?,'','0',DATE '2025-02-01',DATE '2025-02-02','0','','120001','1','1','admin',?)",
                    i, "t" + i, i % 2 == 0 ? "admin" : "sales1");
        }
        Activity tasks = open(TaskView.class, "FromVisit", false);
        waitUntil(() -> count(tasks) == 10);
        scrollTwiceAtTheEnd(tasks, 20);
        // Row 19 is the last of two pages, so reaching it brings the final page: 24 rows in all.
        rows(tasks).scrollToPosition(19);
        waitUntil(() -> count(tasks) == 24);
        // AssignMe restarts paging with admin's own tasks only: 10 first, then 12 once row 9 is
        // reached.
        tasks.findViewById(R.id.AssignMe).performClick();
        waitUntil(() -> count(tasks) == 10);
        rows(tasks).scrollToPosition(9);
        waitUntil(() -> count(tasks) == 12);
        View first = rows(tasks).getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.delete).getVisibility());
        first.findViewById(R.id.delete).performClick();
        waitUntil(() -> count(tasks) == 11);
        assertEquals(23L, one("SELECT COUNT(*) n FROM task WHERE company = 'VALCO' AND pln_src = '0'").get("n"));
    }

    @Test
    public void visitsShowTheBranchAndEachRowOpensDeletesAndShowsPhotos() {
        signIn("VALCO", "admin", "1");
        Activity visits = open(TaskView.class, "FromVisit", true);
        waitUntil(() -> count(visits) == 1);
        assertTrue(((TextView) visits.findViewById(R.id.TITLE)).getText().toString().contains("1-الفرع الرئيسي"));
        assertEquals(View.GONE, visits.findViewById(R.id.AssignMe).getVisibility());
        View row = rows(visits).getChildAt(0);
        row.findViewById(R.id.View).performClick();
        // The View button passes the visit's number as PlnId, and the one listed visit is 2.
        assertEquals("2", shadowOf(visits).getNextStartedActivity().getStringExtra("PlnId"));
        row.findViewById(R.id.viewPhoto).performClick();
        assertEquals(VisitPhotoView.class.getName(), shadowOf(visits).getNextStartedActivity().getComponent().getClassName());
        visits.findViewById(R.id.CreateNew).performClick();
        assertTrue(shadowOf(visits).getNextStartedActivity().getBooleanExtra("FromVisit", false));
        // count() returns -1 without an adapter, so this wait needs the reloaded, empty list.
        row.findViewById(R.id.DeleteVisit).performClick();
        waitUntil(() -> count(visits) == 0);
        assertTrue(server.query("SELECT * FROM task WHERE pln_id = 2").isEmpty());
    }

    @Test
    public void aTasksRemarksListDeleteAndANewRemarkIsRefusedEmptyThenStored() throws Exception {
        signIn("VALCO", "admin", "1");
        Activity details = open(Task_DetailView.class, "PlnId", "2");
        waitUntil(() -> count(details) == 2);
        rows(details).getChildAt(0).findViewById(R.id.delete).performClick();
        waitUntil(() -> count(details) == 1);
        assertEquals(1L, one("SELECT COUNT(*) n FROM task_d WHERE pln_id = 2").get("n"));
        details.findViewById(R.id.newDetail).performClick();
        tasks_d remark = Robolectric.buildActivity(tasks_d.class, shadowOf(details).getNextStartedActivity()).setup().get();
        // Saving an empty remark only raises a dialog, and the query after the wait finds nothing
        // stored.
        remark.findViewById(R.id.save).performClick();
        waitUntil(() -> dialogTitle() != null);
        assertTrue(server.query("SELECT * FROM task_d WHERE pln_id = 2 AND rmrk = 'ملاحظة جديدة'").isEmpty());
        ((EditText) remark.findViewById(R.id.Remark)).setText("ملاحظة جديدة");
        remark.findViewById(R.id.save).performClick();
        waitForDialog("تم الحفظ بنجاح");
        // sno is 3 although only one remark remains, so it is not the remark count plus one.
        assertEquals(3, one("SELECT sno FROM task_d WHERE pln_id = 2 AND rmrk = 'ملاحظة جديدة'").get("sno"));
        remark.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(remark).getNextStartedActivity().getComponent().getClassName());
        // Task 1 gets 20 more remarks, sno 2 to 21, which is enough for more than two pages.
        for (int sno = 2; sno < 22; sno++) {
            server.update("INSERT INTO task_d VALUES ('VALCO', 1, ?, TIMESTAMP '2025-01-12 10:00:00', ?, 'admin')", sno, "r" + sno);
        }
        Activity paged = open(Task_DetailView.class, "PlnId", "1");
        waitUntil(() -> count(paged) == 10);
        scrollTwiceAtTheEnd(paged, 20);
        Activity empty = open(Task_DetailView.class, "PlnId", "3");
        waitUntil(() -> empty.findViewById(R.id.newLayout).getVisibility() == View.VISIBLE);
    }
}
