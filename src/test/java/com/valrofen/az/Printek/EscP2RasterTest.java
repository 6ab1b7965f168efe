package com.valrofen.az.Printek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

/** The raster job PrintActivitySample sends over the printer's socket (ESC/P2, "ESC . 1" PackBits bands). */
public class EscP2RasterTest extends PrinterTest {
    @Test
    public void anEmptyBandIsSkippedAndADottedBandIsRunLengthEncoded() throws Exception {
        PrintActivitySample screen = startSample(PrintActivitySample.class, new Intent());
        assertTrue(screen.connect());

        int bytesPerRow = Configuration.getInstance(screen).getPaperWidth() / 8;   // 1440 dots
        byte[] dots = new byte[2 * 24 * bytesPerRow];   // band 1 blank; band 2: only the first dot
        dots[24 * bytesPerRow] = (byte) 0x80;
        assertTrue(screen.bitmapToESC2(dots, bytesPerRow));

        StringBuilder expected = new StringBuilder("1b78001b321b43180d0d0a1b2b301b2847010001")
                .append("1b287602003000")                 // blank band: no raster data
                .append("1b2e01141418a005")  // ESC . 1, 180 dpi, 24 rows, 1440 dots
                .append("0080");                          // literal: 1 byte
        for (int i = 0; i < 33; i++) expected.append("8100");   // 128 zeros, 33 times
        expected.append("a200")                               // the last 95 zeros
                .append("0d0a").append("0d0c1b40");           // band end; form feed, reset
        assertEquals(expected.toString(), sentHex());
    }
}
