/*
 * Stand-in for com.artifex.mupdf.MuPDFCore (Artifex MuPDF's Android core, a native library that no
 * registry serves). A plain renderer: the page count and page sizes come from the PDF file itself
 * (its "/Type /Page" objects and their /MediaBox), and every page renders as a blank white bitmap.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    /** Size of the current page (set by gotoPage), in PDF points. */
    public float pageWidth;
    public float pageHeight;

    private final List<float[]> pages = new ArrayList<>();

    public MuPDFCore(String path) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        // A page without its own MediaBox inherits one from its page tree; US Letter if none.
        float[] inherited = mediaBox(text);
        if (inherited == null) inherited = new float[] {612f, 792f};
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            if (PAGE.matcher(object.group(1)).find()) {
                float[] own = mediaBox(object.group(1));
                pages.add(own != null ? own : inherited);
            }
        }
        if (pages.isEmpty()) throw new Exception("Cannot open document: no pages in " + path);
        gotoPage(0);
    }

    private static float[] mediaBox(String text) {
        Matcher m = MEDIA_BOX.matcher(text);
        if (!m.find()) return null;
        return new float[] {
                Math.abs(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1))),
                Math.abs(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)))};
    }

    public int getTotalPages() {
        return pages.size();
    }

    public void gotoPage(int page) {
        float[] size = pages.get(Math.max(0, Math.min(page, pages.size() - 1)));
        pageWidth = size[0];
        pageHeight = size[1];
    }

    public Bitmap getPageBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
}
