/*
 * Checks the print settings screen. The folder and extension dialogs, the printer chooser and four
 * switches each store a preference, and the screen shows the stored values. The delete toggle and
 * its switch must stay in step. The start/stop button starts the print service, stays disabled
 * until a poll finds the service running, and that poll must end when the screen is destroyed. A
 * PDF picked through the system picker must be sent over the printer socket as the job muPdfJob
 * describes, after which the socket is closed.
 */
package com.valrofen.az.Printek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.valrofen.az.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

public class MainPrintTest extends PrinterTest {
    @Test
    public void theChosenFolderExtensionPrinterAndSwitchesAreKeptInPrefs() {
        // mkdirs returns true only if the folder did not exist, so the folder dialog starts from a
        // known state and lists this folder.
        File invoices = new File(Environment.getExternalStorageDirectory(), "Invoices");
        assertTrue(invoices.mkdirs());
        MainPrint screen = Robolectric.buildActivity(MainPrint.class).setup().get();

        screen.findViewById(R.id.buttonSelectFolder).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // into "Invoices"
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's listener runs from a message, so the looper is idled before the next dialog
        // opens.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.buttonSelectFileExtension).performClick();
        // The extension at index 4 is the one the assertions below expect to be stored as ".txt".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.buttonSelectPrinter).performClick();
        // The printer button starts PairedDevices for a result; the test builds it from that
        // intent and clicks its first grid entry.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        PairedDevices printers = Robolectric.buildActivity(PairedDevices.class, chooser.intent).setup().get();
        GridView grid = printers.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The result sent back is cancelled and carries no data, yet the printer text below shows
        // the picked device, so the choice does not reach the screen through the result.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // One click on each switch turns it from off to on.
        for (int id : new int[] {R.id.switchServiceAutostartOnOff, R.id.switchDeleteFileAfterPrintOnOff,
                R.id.switchAutoRotate, R.id.switchRAWMode})
            screen.findViewById(id).performClick();

        SharedPreferences prefs = prefs();
        assertEquals(invoices.getAbsolutePath(), prefs.getString("DocumentFolder", null));
        assertEquals(".txt", prefs.getString("FileExtension", null));
        assertTrue(prefs.getBoolean("ServiceAutostart", false));
        assertTrue(prefs.getBoolean("DeleteFileAfterPrinting", false));
        assertTrue(prefs.getBoolean("AutoRotate", false));
        assertTrue(prefs.getBoolean("RawMode", false));
        // The test never sets the page length; both the preference and the inch field are expected
        // to read 11.6.
        assertEquals(11.6f, prefs.getFloat("PageLength", 0), 0);
        assertEquals(invoices.getAbsolutePath(), ((TextView) screen.findViewById(R.id.textFolder)).getText().toString());
        assertEquals("MIP480-0042", ((TextView) screen.findViewById(R.id.textPrinter)).getText().toString());
        assertEquals(".txt", ((TextView) screen.findViewById(R.id.textExtension)).getText().toString());
        assertEquals("11.6", ((TextView) screen.findViewById(R.id.edt_page_inch)).getText().toString());
    }

    @Test
    public void theDeleteToggleAloneTurnsDeletingOnAndOffAndTheSwitchShowsIt() {
        MainPrint screen = Robolectric.buildActivity(MainPrint.class).setup().get();
        CompoundButton toggle = screen.findViewById(R.id.toggleButton2);
        CompoundButton deleteSwitch = screen.findViewById(R.id.switchDeleteFileAfterPrintOnOff);

        // The toggle writes the preference and also sets the switch; a second click clears both.
        toggle.performClick();
        assertTrue(prefs().getBoolean("DeleteFileAfterPrinting", false));
        assertTrue(deleteSwitch.isChecked());
        toggle.performClick();
        assertFalse(prefs().getBoolean("DeleteFileAfterPrinting", true));
        assertFalse(deleteSwitch.isChecked());
    }

    @Test
    public void theButtonStartsTheServiceAndOnceItRunsStopsItAndTheStatePollEndsWithTheScreen() {
        ActivityController<MainPrint> controller = Robolectric.buildActivity(MainPrint.class).setup();
        MainPrint screen = controller.get();
        Button button = screen.findViewById(R.id.buttonStartStopService);

        button.performClick();
        assertEquals(PrintekPrintService.class.getName(),
                shadowOf(screen.getApplication()).getNextStartedService().getComponent().getClassName());
        // The button stays disabled until the screen sees the service running.
        assertFalse(button.isEnabled());

        // Reports the service as running so the screen's next poll finds it; advancing the looper
        // one second lets that poll run.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(screen, PrintekPrintService.class);
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(button.isEnabled());
        assertEquals("Stop Service", button.getText().toString());

        button.performClick();
        assertEquals(PrintekPrintService.class.getName(),
                shadowOf(screen.getApplication()).getNextStoppedService().getComponent().getClassName());
        // After exit and destroy, the looper runs five seconds ahead; a next scheduled time of
        // zero means no task is left, so the state poll stopped with the screen.
        screen.findViewById(R.id.buttonExit).performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aPickedPdfIsPrintedThroughMuPdf() throws Exception {
        // Saves the printer's address so the print goes to the test printer without the chooser.
        prefs().edit().putString("PrinterMACAddress", PRINTER).commit();
        MainPrint screen = Robolectric.buildActivity(MainPrint.class).setup().get();
        File pdf = pdf("invoice.pdf");

        screen.findViewById(R.id.buttonSelectFile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // File picking goes through ACTION_GET_CONTENT, and the picked file comes back as a file
        // URI.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        waitUntil(() -> sent.size() > 0 && !socket.isConnected());   // printed, then disconnected
        // The bytes sent must match exactly the expected job muPdfJob returns.
        assertArrayEquals(muPdfJob(), sent.toByteArray());
    }
}
