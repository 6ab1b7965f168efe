package com.valrofen.az.Printek;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A bonded Bluetooth printer: Robolectric's device and socket, the socket recording every byte it
 * is sent (Robolectric's own pipe holds 1 KB and stalls a larger print job).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PrinterTest {
    static final String PRINTER = "00:11:22:AA:BB:CC";
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    protected final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    protected BluetoothSocket socket;

    @Before
    public void pairPrinter() throws IOException {
        Configuration.instance = null;
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(printer).setName("MIP480-0042");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        newSocket();
    }

    /**
     * The socket of the printer's next connection, fresh as a device gives one (Robolectric's
     * device keeps handing out its first socket, closed or not); what it is sent is recorded anew.
     */
    protected void newSocket() throws IOException {
        ShadowBluetoothDevice.reset();
        sent.reset();
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                sent.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                sent.write(b, off, len);
            }
        });
    }

    /** Starts a print sample and waits until it has chosen the bonded printer by its model name. */
    protected static <T extends Activity> T startSample(Class<T> sample, Intent start) {
        T screen = Robolectric.buildActivity(sample, start).setup().get();
        waitUntil(() -> PRINTER.equals(prefs().getString("PrinterMACAddress", null)));
        return screen;
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", 0);
    }

    /** A one-page PDF of 576 x 96 points, which fits 1440 x 240 dots on the paper. */
    protected File pdf(String name) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), "%PDF-1.4\n1 0 obj\n<< /Type /Page /MediaBox [0 0 576 96] >>\nendobj\n%%EOF\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /** What MainPrint and the samples send for that PDF through MuPDF: ESC * 39 columns, then a form feed. */
    protected static byte[] muPdfJob() throws IOException {
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        for (int band = 0; band < 11; band++) {   // 240 dot rows, and one band more, as the code counts
            job.write(new byte[] {0x1b, '$', 0, 0, 0x1b, '*', 39, (byte) 0xa0, 0x05});
            job.write(new byte[3 * 1440]);   // the stand-in renders every page blank
            job.write(new byte[] {0x1b, 'J', 24});
        }
        job.write(0x0c);
        return job.toByteArray();
    }

    protected String sentHex() {
        return hex(sent.toByteArray());
    }

    protected static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for the printer");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
