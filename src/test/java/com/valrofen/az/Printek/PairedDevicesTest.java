/*
 * Tests PairedDevices, the screen that lists bonded Bluetooth devices in a grid, against the one
 * printer PrinterTest bonds before each test. One test taps the first cell and checks that the
 * printer's address and name are stored in the "PREFS" preferences and that the screen finishes.
 * Another bonds two devices and rebinds the first cell's view for position 1, checking that a
 * reused view shows the other device. The last test bonds nothing and expects a caution dialog.
 */
package com.valrofen.az.Printek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valrofen.az.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class PairedDevicesTest extends PrinterTest {
    @Test
    public void aBondedPrinterShowsInTheGridAndATapSavesIt() {
        PairedDevices screen = Robolectric.buildActivity(PairedDevices.class).setup().get();
        // Runs the pending main-thread work so the grid's cells exist before getChildAt reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = screen.findViewById(R.id.gridview);
        View cell = grid.getChildAt(0);
        assertEquals("MIP480-0042", ((TextView) cell.findViewById(R.id.icon_text)).getText().toString());

        // Goes through the grid's item-click listener as a tap would, passing the adapter's id for
        // position 0.
        grid.performItemClick(cell, 0, grid.getItemIdAtPosition(0));
        // Mode 0 is Context.MODE_PRIVATE, and "PREFS" is the same file the print tests read the
        // chosen printer from.
        SharedPreferences prefs = screen.getSharedPreferences("PREFS", 0);
        assertEquals(PRINTER, prefs.getString("PrinterMACAddress", null));
        assertEquals("MIP480-0042", prefs.getString("PrinterName", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRecycledCellShowsItsOwnDevice() {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(printer).setName("MIP480-0042");
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:DD");
        shadowOf(other).setName("FP-2000");
        // Replaces PrinterTest's single bonded printer with two devices; a HashSet keeps no order,
        // so the test cannot know which device sits at position 0.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(printer, other)));
        PairedDevices screen = Robolectric.buildActivity(PairedDevices.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = screen.findViewById(R.id.gridview);
        View first = grid.getChildAt(0);
        String firstName = ((TextView) first.findViewById(R.id.icon_text)).getText().toString();
        // Passing the first cell as convertView mirrors a scrolling grid reusing a view; the
        // adapter must write position 1's name onto it rather than keep the old text.
        View second = grid.getAdapter().getView(1, first, grid);   // scrolled: the first cell reused
        // Because the order is unknown, the expected name is whichever the first cell did not
        // show: if it showed "FP-2000", position 1 must show "MIP480-0042", and the reverse
        // otherwise.
        assertEquals(firstName.equals("FP-2000") ? "MIP480-0042" : "FP-2000",
                ((TextView) second.findViewById(R.id.icon_text)).getText().toString());
    }

    @Test
    public void withoutABondedDeviceTheScreenCautions() {
        // With an empty bonded set, the caution is read from the latest alert dialog straight
        // after setup.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        Robolectric.buildActivity(PairedDevices.class).setup();
        assertEquals("There are no paried devices, or Bluetooth is not enabled",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
