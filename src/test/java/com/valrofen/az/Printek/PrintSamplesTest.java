/*
 * Drives the two print sample screens against PrinterTest's recording socket. startSample waits
 * until a sample has stored the bonded printer's address in "PREFS". printText and pickPdf each
 * give the printer a fresh socket with an emptied record, trigger one job, and wait until its
 * bytes are sent or its connection closes, so each assertion sees only that job. The tests run
 * text, then a PDF, then text again, so a job after the PDF job must still reach the printer on a
 * new connection. The PlugPDF route is expected to send nothing.
 */
package com.valrofen.az.Printek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.valrofen.az.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** The two print samples the host starts: each picks the bonded printer by its model name itself. */
public class PrintSamplesTest extends PrinterTest {
    /** Picks a PDF to print on the printer's next connection and waits until the job closes it. */
    private void pickPdf(Activity screen, int button) throws IOException {
        // Each job closes its connection, so every job needs a fresh socket; this also clears the
        // bytes recorded by earlier jobs.
        newSocket();
        File pdf = pdf("invoice.pdf");
        screen.findViewById(button).performClick();   // connects, then opens the picker
        // The picker opens only after the connection is made, so the test polls, idling the main
        // looper, until the request for a result appears.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Answers with the same intent the screen started, RESULT_OK and the PDF's file URI as
        // data, so the screen's result handler takes it as the picked file.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // The PDF job closes its connection when it is done, so a closed socket marks the end of
        // the job.
        waitUntil(() -> !socket.isConnected());
    }

    /** Taps "print text" on the printer's next connection and waits until the text is sent. */
    private void printText(Activity screen, int size) throws IOException {
        newSocket();
        screen.findViewById(R.id.mPrintSample).performClick();
        // The size is the number of bytes the text job should send; waiting for that count lets
        // the comparison see the whole job.
        waitUntil(() -> sent.size() >= size);
    }

    @Test
    public void theSampleChoosesTheBondedPrinterAndPrintsTheTypedTextThenAPickedPdfThroughMuPdfThenTextAgain() throws Exception {
        PrintActivitySample screen = startSample(PrintActivitySample.class, new Intent());
        assertEquals("MIP480-0042", prefs().getString("PrinterName", null));

        ((EditText) screen.findViewById(R.id.mEditText)).setText("Fatura 7");
        // Nine bytes: a newline followed by the eight characters of "Fatura 7".
        printText(screen, 9);
        assertEquals("\nFatura 7", sent.toString());
        pickPdf(screen, R.id.mPrintFile);
        assertArrayEquals(muPdfJob(), sent.toByteArray());
        printText(screen, 9);   // the PDF job closed its connection, as the text job does
        assertEquals("\nFatura 7", sent.toString());
    }

    @Test
    public void theSecondSamplePrintsItsTextReversedInIso8859Part6ThenAPdfThroughMuPdfThenTextAgain() throws Exception {
        Intent start = new Intent().putExtra("PrintText", "\u0641\u0627\u062a\u0648\u0631\u0629 7");   // "فاتورة 7"
        PrintActivitySample2 screen = startSample(PrintActivitySample2.class, start);

        printText(screen, 9);
        // Nine bytes, one per character of the reversed text with the newline last, which is the
        // count printText waited for.
        assertEquals("3720c9d1e8cac7e10a", sentHex());   // "7 ةروتاف\n"
        pickPdf(screen, R.id.mPrintFile);
        // The toast names the print method the sample ran, which tells this MuPDF button apart
        // from the PlugPDF one tested below.
        assertEquals("printPDFDocument", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(muPdfJob(), sent.toByteArray());
        printText(screen, 9);
        assertEquals("3720c9d1e8cac7e10a", sentHex());
    }

    @Test
    public void theSecondSampleOpensThePrinterSettings() {
        PrintActivitySample2 screen = Robolectric.buildActivity(PrintActivitySample2.class).setup().get();
        screen.findViewById(R.id.mConfiguration).performClick();
        // Only the target class of the started intent is checked; the settings screen itself is
        // never built.
        assertEquals(MainPrint.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSecondSamplePrintsNothingThroughPlugPdfWhichStaysUnlicensed() throws Exception {
        PrintActivitySample2 screen = startSample(PrintActivitySample2.class, new Intent());

        pickPdf(screen, R.id.mPrintFile2);
        assertEquals("printPDFDocumentBackUp", ShadowToast.getTextOfLatestToast());
        // pickPdf returned only after the connection closed, so zero recorded bytes means the job
        // ended without printing anything.
        assertEquals(0, sent.size());
    }
}
