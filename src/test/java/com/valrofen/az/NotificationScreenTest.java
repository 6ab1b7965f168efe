/*
 * The notification screen loads the user's notifications from the server into a list. Each row's
 * remove sends a delete, shows the server's message and drops that row. The tests check the
 * server's notif table alongside the list. A second remove sent while the first answer is still
 * pending must drop both rows. For a company with no notifications, the screen shows its empty
 * layout, and a pull-to-refresh finishes and restarts the screen.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The user's notifications: the list, removing one, the empty state and pull to refresh. */
public class NotificationScreenTest extends StandInTest {

    @Test
    public void removingANotificationShowsTheServersMessageAndDropsThatRow() {
        signIn("VALCO", "admin", "1");
        Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.notificationRecyclerView);
        // The rows appear once the server's answer has been handled.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("تحديث الأسعار", ((TextView) list.getChildAt(0).findViewById(R.id.subject)).getText().toString());

        // The first row is notification 2, as the table checks below confirm.
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        waitForDialog("تم حذف الإشعار");
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("اجتماع المبيعات", ((TextView) list.getChildAt(0).findViewById(R.id.subject)).getText().toString());
        assertTrue(server.query("SELECT * FROM notif WHERE id = 2").isEmpty());
        assertEquals(1, server.query("SELECT * FROM notif WHERE id = 1").size());
    }

    @Test
    public void removingTwoRowsBeforeEitherAnswerDropsBoth() throws InterruptedException {
        signIn("VALCO", "admin", "1");
        RecyclerView list = Robolectric.buildActivity(Notification.class).setup().get().findViewById(R.id.notificationRecyclerView);
        waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        // the first row's answer is on its way, not yet handled on the main thread
        for (int i = 0; i < 500 && !server.query("SELECT * FROM notif WHERE id = 2").isEmpty(); i++) Thread.sleep(10);
        // The second row's view, notification 1, is tapped before the first removal has updated
        // the list.
        list.getChildAt(1).findViewById(R.id.remove).performClick();
        waitUntil(() -> list.getChildCount() == 0 && server.query("SELECT * FROM notif WHERE id IN (1, 2)").isEmpty());
    }

    @Test
    public void noNotificationsShowsTheEmptyStateAndPullingRefreshesTheScreen() throws Exception {
        // Signs in as the other company, which has no notifications.
        signIn("WARA", "wara1", "1");
        Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
        View empty = screen.findViewById(R.id.newLayout);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.layoutRecyle).getVisibility());

        // A pull ends in the layout calling its listener after a view animation, which Robolectric doesn't end.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so it is made accessible before it is read.
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(screen.findViewById(R.id.swipeContainer))).onRefresh();
        // A refresh finishes this screen and starts a new Notification screen instead of reloading
        // in place.
        assertTrue(screen.isFinishing());
        assertEquals(Notification.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
