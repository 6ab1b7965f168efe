/*
 * Lets the print framework print an existing PDF without drawing it again. The framework calls
 * onLayout first, which reports one document named after the file's last path component, and then
 * onWrite, which copies the file's bytes unchanged into the destination descriptor. Because the
 * bytes are sent whole, the page ranges the framework asks for are not applied.
 */
package com.valrofen.az.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Hands a PDF file to the Android print framework as it is, streaming the file to the printer. */
public class PdfDocumentAdapter extends PrintDocumentAdapter {
    /**
     * Path of the PDF; the file is opened again on every write.
     */
    private final String m_path;

    public PdfDocumentAdapter(Context context, String path) {
        m_path = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(m_path).getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        // The second argument tells the framework whether the layout changed. It is true whenever
        // the new attributes differ from the old ones, which makes the framework ask for a new
        // write.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        try (InputStream in = new FileInputStream(m_path);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            // Cancellation is checked before each 8192-byte chunk, so a cancel takes effect within
            // one chunk.
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                out.write(buffer, 0, n);
            }
            // All pages are reported as written because the file is sent whole.
            callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
        } catch (Exception e) {
            // Any I/O failure, such as a missing file at m_path, is passed on with the exception's
            // message.
            callback.onWriteFailed(e.getMessage());
        }
    }
}
