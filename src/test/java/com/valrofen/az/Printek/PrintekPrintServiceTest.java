/*
 * Runs PrintekPrintService against a temporary watched folder and PrinterTest's recording socket.
 * startService stores the printer address, folder, extension, raw mode and delete flag in "PREFS",
 * starts the service, and waits until it connects. Each test then drops a file into the folder and
 * waits for bytes, a deletion or a disconnect. The expected bytes show how each job is framed: ESC
 * @ (1b 40) first and CR plus form feed (0d 0c) last, with text lines ending in CR LF outside raw
 * mode and images sent as ESC/P2 raster bands. A failed send, an unreadable image and a PDF each
 * end with the connection dropped and the file kept.
 */
package com.valrofen.az.Printek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.valrofen.az.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The print service prints what lands in the watched folder, by the extension chosen in settings. */
public class PrintekPrintServiceTest extends PrinterTest {
    /**
     * Kept so stopService can set the service's stop flag; it stays null when a test never starts
     * the service.
     */
    private PrintekPrintService service;
    /**
     * The folder the service is told to watch, created fresh for each test.
     */
    private File watched;

    private void startService(String extension, boolean rawMode, boolean deleteAfterPrinting) throws IOException {
        watched = folder.newFolder("print");
        // These are the keys the service reads: the printer to connect to, the folder to watch,
        // the extension to print, whether to send files raw, and whether to delete a file after
        // printing.
        prefs().edit().putString("PrinterMACAddress", PRINTER).putString("DocumentFolder", watched.getPath())
                .putString("FileExtension", extension).putBoolean("RawMode", rawMode)
                .putBoolean("DeleteFileAfterPrinting", deleteAfterPrinting).commit();
        // startCommand(0, 1) starts the service with no flags and start id 1.
        service = Robolectric.buildService(PrintekPrintService.class).create().startCommand(0, 1).get();
        waitUntil(socket::isConnected);   // the folder is watched before the printer is connected
    }

    @After
    public void stopService() throws InterruptedException {
        if (service == null) return;
        // Sets the stop flag, then interrupts and joins every thread named "PrintekPrintService",
        // waiting up to 10 seconds for each, so no worker from this test keeps running into the
        // next.
        service.stop = true;
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (worker.getName().equals("PrintekPrintService")) {
                worker.interrupt();
                worker.join(10000);
            }
        }
    }

    @Test
    public void aTextFileIsPrintedLineByLineAndThenDeleted() throws Exception {
        startService(".txt", false, true);
        File file = new File(watched, "receipt.txt");
        Files.write(file.toPath(), "Total 12.50\nThank you".getBytes(StandardCharsets.US_ASCII));

        // DeleteFileAfterPrinting is on, so the file's removal marks the job as finished.
        waitUntil(() -> !file.exists());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The 28 bytes are ESC @, each line followed by CR LF, then CR and form feed.
        assertEquals(hex("\u001b@Total 12.50\r\nThank you\r\n\r\f".getBytes(StandardCharsets.US_ASCII)), sentHex());
    }

    @Test
    public void okOnTheUntouchedExtensionDialogKeepsTheShownExtensionAndSuchAFilePrints() throws Exception {
        startService(".txt", false, false);
        MainPrint settings = Robolectric.buildActivity(MainPrint.class).setup().get();
        // Opens the extension dialog from the settings screen and confirms it without a change;
        // the stored extension must still be ".txt".
        settings.findViewById(R.id.buttonSelectFileExtension).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper before the stored extension is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(".txt", prefs().getString("FileExtension", null));

        Files.write(new File(watched, "note.txt").toPath(), "Paid".getBytes(StandardCharsets.US_ASCII));
        // Ten bytes: ESC @ (2), "Paid" (4), CR LF (2) and CR form feed (2).
        waitUntil(() -> sent.size() >= 10);
        assertEquals(hex("\u001b@Paid\r\n\r\f".getBytes(StandardCharsets.US_ASCII)), sentHex());
    }

    @Test
    public void aFileGoneBeforeItsTurnDoesNotHoldUpTheNextOne() throws Exception {
        startService(".txt", false, false);
        File draft = new File(watched, "draft.txt");
        Files.write(draft.toPath(), "Draft".getBytes(StandardCharsets.US_ASCII));
        // The draft may already have been seen by the watcher when it is deleted, so the service
        // can meet a file that no longer exists; note.txt must still print after it.
        assertTrue(draft.delete());
        Files.write(new File(watched, "note.txt").toPath(), "Paid".getBytes(StandardCharsets.US_ASCII));

        waitUntil(() -> sent.size() >= 10);
        assertEquals(hex("\u001b@Paid\r\n\r\f".getBytes(StandardCharsets.US_ASCII)), sentHex());
    }

    @Test
    public void aTextFileWhoseSendingFailsIsKeptAndTheConnectionDropped() throws Exception {
        // An output stream that throws on every array write, so the service's first send fails.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                throw new IOException("link lost");
            }
        });
        startService(".txt", false, true);
        File file = new File(watched, "receipt.txt");
        Files.write(file.toPath(), "Total 12.50".getBytes(StandardCharsets.US_ASCII));

        // The failed send drops the connection, and with deletion on, the file is kept rather than
        // deleted as printed.
        waitUntil(() -> !socket.isConnected());
        assertTrue(file.exists());
    }

    @Test
    public void rawModeSendsTheFilesBytesBetweenResetAndFormFeed() throws Exception {
        startService(".txt", true, false);
        File file = new File(watched, "job.txt");
        // These bytes are sent exactly as they are, including a zero byte and 0xc8, which a text
        // conversion could alter.
        Files.write(file.toPath(), new byte[] {0x1b, 'E', (byte) 0xc8, 0x00, 'A'});

        // Nine bytes: ESC @ (2), the five file bytes, and CR plus form feed (2), with no CR LF
        // added to the content in raw mode.
        waitUntil(() -> sent.size() >= 9);
        assertEquals("1b40" + "1b45c80041" + "0d0c", sentHex());
        assertTrue(file.exists());
    }

    @Test
    public void anImageIsPrintedAsEscP2RasterBands() throws Exception {
        startService(".png", false, false);
        BufferedImage image = new BufferedImage(1440, 480, BufferedImage.TYPE_INT_RGB);   // paper-wide
        Graphics2D pen = image.createGraphics();
        pen.setColor(Color.WHITE);
        pen.fillRect(0, 0, 1440, 480);
        pen.setColor(Color.BLACK);
        pen.fillRect(0, 0, 1440, 240);   // the top half: 10 bands of 24 dot rows
        ImageIO.write(image, "png", new File(watched, "logo.png"));

        // The job ends with CR and form feed followed by another ESC @, so a recording that ends
        // in 0d0c1b40 holds the whole image.
        waitUntil(() -> sentHex().endsWith("0d0c1b40"));
        String job = sentHex();
        // The prefix holds the setup commands, then the first band's raster header; in that
        // header, 18 is 24 (the dot rows per band) and a0 05 is 1440 in little-endian (the band
        // width in dots).
        assertTrue(job, job.startsWith("1b78001b321b43180d0d0a1b2b301b2847010001" + "1b2e01141418a005"));
        // Splitting on a header counts how often it occurs: dark bands carry the raster header and
        // blank bands carry 1b287602003000. The -1 limit keeps trailing empty pieces, so a header
        // at the very end is still counted.
        int dark = job.split("1b2e01141418a005", -1).length - 1;
        int blank = job.split("1b287602003000", -1).length - 1;
        // 2088 / 24 = 87 bands in all; the 240 black rows make the 10 dark bands, and the white
        // rows plus the page below the image make the other 77.
        assertEquals(2088 / 24, dark + blank);   // 11.6 inches at 180 dpi in bands of 24 rows
        assertEquals(10, dark);
    }

    @Test
    public void anUnreadableImageFailsItsPrintAndTheServiceGoesOn() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a device: no bitmap from such a file
        startService(".png", false, true);
        File file = new File(watched, "logo.png");
        Files.write(file.toPath(), "not yet a picture".getBytes(StandardCharsets.US_ASCII));

        waitUntil(() -> !socket.isConnected());   // the failed print drops the connection
        // Deletion is on, so the file that remains shows the print did not count as done.
        assertTrue(file.exists());
    }

    @Test
    public void aPdfIsNotPrintedWhilePlugPdfIsUnlicensed() throws Exception {
        startService(".pdf", false, true);
        // startService created the watched folder as "print" in the same temporary folder, so this
        // path places the PDF where the service looks.
        File file = pdf("print/invoice.pdf");

        waitUntil(() -> !socket.isConnected());   // the failed print drops the connection
        // Not even the opening ESC @ is sent for the PDF.
        assertEquals(0, sent.size());
        assertTrue(file.exists());
    }
}
