/*
 * Checks the two ways an invoice is printed. The print button opens a report page loaded from the
 * server and sets the invoice's printed flag there. The text button opens the Arabic text-print
 * screen, which sends code page 864 bytes to a bonded Bluetooth device. creditSale1 gives the
 * first two tests the same invoice. The socket tests copy bytes from the shadow socket's output
 * sink on every poll until the progress dialog closes. Other tests cover a write that fails and
 * forces a new socket, having no bonded device, and the English print text built from a list row.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;
import android.webkit.WebView;
import android.widget.Spinner;

import com.valrofen.az.PrintArabic.BluetoothPort;
import com.valrofen.az.PrintArabic.PrintArabicActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** The invoice report page and the text print to a paired Bluetooth printer. */
public class InvoicePrintTest extends InvoiceScreens {

    /**
     * Signs in and sets the static client code before the activity is built. It then builds the
     * invoice from the intent InvoiceLinesTest.creditSale1 returns and waits for the type label,
     * which fills only after the app's load finishes.
     */
    private AztrhInvioce creditSale1() {
        signIn("VALCO", "admin", "1");
        AztrhInvioce.SPN_ITMES_client = "120002"; // see InvoiceLinesTest
        AztrhInvioce invoice = Robolectric.buildActivity(AztrhInvioce.class, InvoiceLinesTest.creditSale1()).setup().get();
        waitUntil(() -> text(invoice, R.id.TrtyTypeText).equals("فاتورة مبيعات آجلة"));
        return invoice;
    }

    @Test
    public void theReportMarksTheInvoicePrintedAndShowsItsPageFromTheCompanyServer() {
        AztrhInvioce invoice = creditSale1();
        // awaitStarted skips permission intents, so the report is built from the intent the print
        // button actually started.
        invoice.findViewById(R.id.print).performClick();
        WebViewReportInvoice report = Robolectric.buildActivity(WebViewReportInvoice.class, awaitStarted(invoice)).setup().get();
        // The URL is compared as a whole string, so the parameter order counts as well as the
        // invoice number, type, location, user and company.
        assertEquals(server.baseUrl() + "PrintInvoice?trno=1&userId=admin&trty=12&loc=1&company=VALCO",
                shadowOf((WebView) report.findViewById(R.id.webView)).getLastLoadedUrl());
        // Opening the report is also expected to set printed to 1 in the server's aztrh row for
        // this invoice.
        assertEquals("1", one("SELECT printed FROM aztrh WHERE company='VALCO' AND tr_ty='12' AND tr_no=1").get("printed"));
    }

    @Test
    public void theArabicTextGoesToThePairedPrinterShapedInCodePage864() throws Exception {
        // Registers one bonded device with a name and the serial-port service UUID so that the
        // print screen has a printer to list and connect to.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("MIP480");
        shadowOf(printer).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // Clears the static socket so the wait below cannot read one left by an earlier test; the
        // poll returns false while it is null.
        BluetoothPort.btSocket = null;
        AztrhInvioce invoice = creditSale1();
        invoice.findViewById(R.id.txt).performClick();
        PrintArabicActivity print = Robolectric.buildActivity(PrintArabicActivity.class, awaitStarted(invoice)).setup().get();
        // The device list shows each entry as name@address.
        assertEquals("MIP480@00:11:22:33:44:55", ((Spinner) print.findViewById(R.id.devicesList)).getSelectedItem());
        print.findViewById(R.id.print).performClick();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Bytes can arrive over several polls, so each pass appends whatever the sink has ready.
        // The job counts as done once the printing dialog closes. Checked exceptions are rethrown
        // as AssertionError because the condition cannot throw them.
        waitUntil(() -> {
            try {
                if (BluetoothPort.btSocket == null) return false;
                InputStream in = shadowOf(BluetoothPort.btSocket).getOutputStreamSink();
                while (in.available() > 0) sent.write(in.read());
                return !ShadowDialog.getLatestDialog().isShowing();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Decoding with the same code page turns the presentation-form bytes back into the
        // characters the assertions below compare.
        String printed = new String(sent.toByteArray(), Charset.forName("IBM864"));
        // "العميل: شركة الأمل" and "لبن 1 لتر" in the forms code page 864 has (a medial letter
        // prints in its initial form, a final one in its isolated form), in logical order
        assertTrue(printed, printed.contains("\uFE8D\uFEDF\uFECC\uFEE3\uFEF3\uFEDD: \uFEB7\uFEAD\uFEDB\uFE93 \uFE8D\uFEF7\uFEE3\uFEDD\r\n"));
        // The first item line is numbered "1." and, like the client line, ends in CR LF.
        assertTrue(printed, printed.contains("1. \uFEDF\uFE91\uFEE5 1 \uFEDF\uFE97\uFEAD\r\n"));
    }

    @Test
    public void aWriteThatFailsReconnectsToTheChosenPrinterAndTheTextStillPrints() throws Exception {
        // This is the same serial-port UUID the screen is expected to connect with, so the socket
        // made here is the one it gets.
        UUID spp = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setUuids(new ParcelUuid[]{new ParcelUuid(spp)});
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        // Resetting here and again inside the failing write makes the screen's first connection
        // receive this socket and its reconnection a different one.
        ShadowBluetoothDevice.reset();
        BluetoothSocket lost = printer.createRfcommSocketToServiceRecord(spp);
        // Only the three-argument write is overridden; it throws, so the first attempt to send the
        // text fails.
        shadowOf(lost).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ShadowBluetoothDevice.reset();   // the next connection gets a new socket
                throw new IOException("link lost");
            }
        });
        // The print screen is built straight from an intent carrying only PrintText, with no
        // invoice or sign-in behind it.
        PrintArabicActivity print = Robolectric.buildActivity(PrintArabicActivity.class,
                new Intent().putExtra("PrintText", "Total 5")).setup().get();
        print.findViewById(R.id.print).performClick();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        waitUntil(() -> {
            try {
                // After the reconnect, the static socket refers to the new socket, so the bytes
                // read here are the ones sent on the second connection.
                InputStream in = shadowOf(BluetoothPort.btSocket).getOutputStreamSink();
                while (in.available() > 0) sent.write(in.read());
                return !ShadowDialog.getLatestDialog().isShowing();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // ASCII text such as "Total 5" comes through code page 864 unchanged.
        assertTrue(sent.toString("IBM864"), sent.toString("IBM864").contains("Total 5"));
    }

    @Test
    public void withoutAPairedPrinterPrintStartsNoJob() {
        // With an empty bonded set, the device list has nothing to choose.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        PrintArabicActivity print = Robolectric.buildActivity(PrintArabicActivity.class,
                new Intent().putExtra("PrintText", "Total 5")).setup().get();
        print.findViewById(R.id.print).performClick();
        assertNull(ShadowDialog.getLatestDialog());   // no "Printing..." dialog that never closes
    }

    @Test
    public void waraRowsPrintEnglishTextFromTheirOwnEndpointWithTheBranch() {
        // Signs in as the other company, whose single invoice row carries a branch.
        signIn("WARA", "wara1", "1");
        AztrhView list = Robolectric.buildActivity(AztrhView.class).setup().get();
        waitUntil(() -> InvoiceListTest.count(list) == 1);
        // For this company the row shows the LayoutSumNm block.
        assertEquals(android.view.View.VISIBLE, InvoiceListTest.row(list, 0).findViewById(R.id.LayoutSumNm).getVisibility());
        InvoiceListTest.row(list, 0).findViewById(R.id.EnglishPrint).performClick();
        // The row's English print button starts the text-print screen directly, passing the built
        // text as PrintText.
        Intent text = awaitStarted(list);
        assertEquals(PrintArabicActivity.class.getName(), text.getComponent().getClassName());
        String printText = text.getStringExtra("PrintText");
        // The labels are English while the client and branch names stay as stored, each line
        // ending in CR LF.
        assertTrue(printText, printText.contains("Client: مطعم الوادي\r\nBranch: فرع الملز\r\n"));
        // A line reads packs in the unit, then pieces per pack times price equals total; here 25 x
        // 16 gives 400.
        assertTrue(printText, printText.contains("2.5 كرتون / 25 x 16 = 400"));
        assertFalse(printText.contains("$"));
    }
}
