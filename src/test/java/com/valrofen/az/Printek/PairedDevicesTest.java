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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PairedDevicesTest {
    @Test
    public void aBondedPrinterShowsInTheGridAndATapSavesIt() {
        Configuration.instance = null;
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("MIP480-0042");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));

        PairedDevices screen = Robolectric.buildActivity(PairedDevices.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = screen.findViewById(R.id.gridview);
        View cell = grid.getChildAt(0);
        assertEquals("MIP480-0042", ((TextView) cell.findViewById(R.id.icon_text)).getText().toString());

        grid.performItemClick(cell, 0, grid.getItemIdAtPosition(0));
        SharedPreferences prefs = screen.getSharedPreferences("PREFS", 0);
        assertEquals("00:11:22:AA:BB:CC", prefs.getString("PrinterMACAddress", null));
        assertEquals("MIP480-0042", prefs.getString("PrinterName", null));
        assertTrue(screen.isFinishing());
    }
}
