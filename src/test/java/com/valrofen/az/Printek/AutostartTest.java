/*
 * Writes the autostart preference, sends the boot broadcast, and checks whether the receiver
 * declared in the manifest started the print service.
 */
package com.valrofen.az.Printek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's BOOT_COMPLETED receiver starts the print service only when autostart is on. */
@RunWith(RobolectricTestRunner.class)
public class AutostartTest {
    private static Intent bootWithAutostart(boolean autostart) {
        // Clears the static Configuration instance so that none is left over from an earlier test.
        Configuration.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before the broadcast is sent.
        app.getSharedPreferences("PREFS", 0).edit().putBoolean("ServiceAutostart", autostart).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsThePrintServiceWhenAutostartIsOn() {
        assertEquals(PrintekPrintService.class.getName(), bootWithAutostart(true).getComponent().getClassName());
    }

    @Test
    public void bootLeavesTheServiceStoppedWhenAutostartIsOff() {
        assertNull(bootWithAutostart(false));
    }
}
