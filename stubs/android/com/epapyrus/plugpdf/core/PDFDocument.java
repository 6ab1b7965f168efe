/*
 * Stand-in for com.epapyrus.plugpdf.core.PDFDocument (ePapyrus PlugPDF). PlugPDF.init refuses every
 * licence, so the document opens but every page call is refused with InvalidLicense.
 */
package com.epapyrus.plugpdf.core;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class PDFDocument {
    private final String path;

    public PDFDocument(String path, String password) {
        this.path = path;
    }

    private PlugPDFException.InvalidLicense locked() {
        return new PlugPDFException.InvalidLicense("PlugPDF is not licensed; cannot read " + path);
    }

    public int getPageCount() {
        throw locked();
    }

    public PointF getPageSize(int page) {
        throw locked();
    }

    public void drawPage(int page, Bitmap bitmap, int pageWidth, int pageHeight,
                         int patchX, int patchY, int patchWidth, int patchHeight) {
        throw locked();
    }
}
