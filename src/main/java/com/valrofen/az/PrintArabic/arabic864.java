package com.valrofen.az.PrintArabic;

import java.io.ByteArrayOutputStream;

/**
 * Turns text into printer bytes of code page 864 (IBM/DOS Arabic). The code page holds Arabic
 * letters only as presentation forms, so each letter is first shaped by its neighbours:
 * isolated, final (joined to the letter before), initial (joined to the letter after) or medial
 * (both). Where the code page lacks a form, the nearest one it has is used (a final form falls
 * back to the isolated one, a medial to the initial one). LAM followed by an ALEF becomes one
 * ligature. Harakat are dropped (the code page has only SHADDA); characters it cannot show
 * become '?'.
 */
public class arabic864 {

    // Forms per letter from U+0621 to U+064A: isolated, final, initial, medial (0 = no letter).
    private static final int[][] FORMS = new int[0x64B - 0x621][];
    // Letters that join only to the letter before them (right-joining); the others join both ways.
    private static final String RIGHT_JOINING = "\u0622\u0623\u0624\u0625\u0627\u0629\u062F\u0630\u0631\u0632\u0648";
    private static final char TATWEEL = '\u0640', LAM = '\u0644';

    private static void form(char letter, int isolated, int fin, int initial, int medial) {
        FORMS[letter - 0x621] = new int[]{isolated, fin, initial, medial};
    }

    static {
        form('\u0621', 0xC1, 0xC1, 0xC1, 0xC1); // HAMZA, joins nothing
        form('\u0622', 0xC2, 0xA2, 0xC2, 0xA2); // ALEF WITH MADDA ABOVE
        form('\u0623', 0xC3, 0xA5, 0xC3, 0xA5); // ALEF WITH HAMZA ABOVE
        form('\u0624', 0xC4, 0xC4, 0xC4, 0xC4); // WAW WITH HAMZA ABOVE
        form('\u0625', 0xC7, 0xA8, 0xC7, 0xA8); // ALEF WITH HAMZA BELOW: not in 864, plain ALEF
        form('\u0626', 0xC6, 0xC6, 0xC6, 0xC6); // YEH WITH HAMZA ABOVE: 864 has the initial form only
        form('\u0627', 0xC7, 0xA8, 0xC7, 0xA8); // ALEF
        form('\u0628', 0xA9, 0xA9, 0xC8, 0xC8); // BEH
        form('\u0629', 0xC9, 0xC9, 0xC9, 0xC9); // TEH MARBUTA
        form('\u062A', 0xAA, 0xAA, 0xCA, 0xCA); // TEH
        form('\u062B', 0xAB, 0xAB, 0xCB, 0xCB); // THEH
        form('\u062C', 0xAD, 0xAD, 0xCC, 0xCC); // JEEM
        form('\u062D', 0xAE, 0xAE, 0xCD, 0xCD); // HAH
        form('\u062E', 0xAF, 0xAF, 0xCE, 0xCE); // KHAH
        form('\u062F', 0xCF, 0xCF, 0xCF, 0xCF); // DAL
        form('\u0630', 0xD0, 0xD0, 0xD0, 0xD0); // THAL
        form('\u0631', 0xD1, 0xD1, 0xD1, 0xD1); // REH
        form('\u0632', 0xD2, 0xD2, 0xD2, 0xD2); // ZAIN
        form('\u0633', 0xBC, 0xBC, 0xD3, 0xD3); // SEEN
        form('\u0634', 0xBD, 0xBD, 0xD4, 0xD4); // SHEEN
        form('\u0635', 0xBE, 0xBE, 0xD5, 0xD5); // SAD
        form('\u0636', 0xEB, 0xEB, 0xD6, 0xD6); // DAD
        form('\u0637', 0xD7, 0xD7, 0xD7, 0xD7); // TAH
        form('\u0638', 0xD8, 0xD8, 0xD8, 0xD8); // ZAH
        form('\u0639', 0xDF, 0xC5, 0xD9, 0xEC); // AIN
        form('\u063A', 0xEE, 0xED, 0xDA, 0xF7); // GHAIN
        form('\u0640', 0xE0, 0xE0, 0xE0, 0xE0); // TATWEEL
        form('\u0641', 0xBA, 0xBA, 0xE1, 0xE1); // FEH
        form('\u0642', 0xF8, 0xF8, 0xE2, 0xE2); // QAF
        form('\u0643', 0xFC, 0xFC, 0xE3, 0xE3); // KAF
        form('\u0644', 0xFB, 0xFB, 0xE4, 0xE4); // LAM
        form('\u0645', 0xEF, 0xEF, 0xE5, 0xE5); // MEEM
        form('\u0646', 0xF2, 0xF2, 0xE6, 0xE6); // NOON
        form('\u0647', 0xF3, 0xF3, 0xE7, 0xF4); // HEH
        form('\u0648', 0xE8, 0xE8, 0xE8, 0xE8); // WAW
        form('\u0649', 0xE9, 0xF5, 0xEA, 0xEA); // ALEF MAKSURA
        form('\u064A', 0xFD, 0xF6, 0xEA, 0xEA); // YEH
    }

    // The code page's other characters above 0x7F, by byte from 0x80 (0 = not assigned).
    private static final String HIGH =
            "\u00B0\u00B7\u2219\u221A\u2592\u2500\u2502\u253C\u2524\u252C\u251C\u2534\u2510\u250C\u2514\u2518"
            + "\u03B2\u221E\u03C6\u00B1\u00BD\u00BC\u2248\u00AB\u00BB\uFEF7\uFEF8\0\0\uFEFB\uFEFC\0"
            + "\u00A0\u00AD\uFE82\u00A3\u00A4\uFE84\0\0\uFE8E\uFE8F\uFE95\uFE99\u060C\uFE9D\uFEA1\uFEA5"
            + "\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669\uFED1\u061B\uFEB1\uFEB5\uFEB9\u061F"
            + "\u00A2\uFE80\uFE81\uFE83\uFE85\uFECA\uFE8B\uFE8D\uFE91\uFE93\uFE97\uFE9B\uFE9F\uFEA3\uFEA7\uFEA9"
            + "\uFEAB\uFEAD\uFEAF\uFEB3\uFEB7\uFEBB\uFEBF\uFEC1\uFEC5\uFECB\uFECF\u00A6\u00AC\u00F7\u00D7\uFEC9"
            + "\u0640\uFED3\uFED7\uFEDB\uFEDF\uFEE3\uFEE7\uFEEB\uFEED\uFEEF\uFEF3\uFEBD\uFECC\uFECE\uFECD\uFEE1"
            + "\uFE7D\u0651\uFEE5\uFEE9\uFEEC\uFEF0\uFEF2\uFED0\uFED5\uFEF5\uFEF6\uFEDD\uFED9\uFEF1\u25A0\0";

    /**
     * @param text    the text in logical (typing) order
     * @param reverse true also reverses each line into visual order, for a printer that lays
     *                every line out left to right; false keeps the order as given
     */
    public byte[] Convert(String text, boolean reverse) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r' || c == '\n') {
                flush(line, out, reverse);
                out.write(c);
                continue;
            }
            if (!isLetter(c)) {
                if (!isMark(c) || c == '\u0651') {
                    line.write(encode(c));
                }
                continue;
            }
            char before = neighbour(text, i, -1);
            boolean joinedBefore = c != '\u0621' && isLetter(before) && joinsAfter(before);
            int nextIndex = next(text, i);
            char after = nextIndex < text.length() ? text.charAt(nextIndex) : 0;
            if (c == LAM && after >= '\u0622' && after <= '\u0627' && after != '\u0624' && after != '\u0626') {
                line.write(lamAlef(after, joinedBefore));
                i = nextIndex;
                continue;
            }
            boolean joinedAfter = joinsAfter(c) && isLetter(after) && after != '\u0621';
            int[] f = FORMS[c - 0x621];
            line.write(joinedBefore ? (joinedAfter ? f[3] : f[1]) : (joinedAfter ? f[2] : f[0]));
        }
        flush(line, out, reverse);
        return out.toByteArray();
    }

    private static int lamAlef(char alef, boolean joinedBefore) {
        switch (alef) {
            case '\u0622':
                return joinedBefore ? 0xFA : 0xF9;
            case '\u0623':
                return joinedBefore ? 0x9A : 0x99;
            default:
                return joinedBefore ? 0x9E : 0x9D;
        }
    }

    private static void flush(ByteArrayOutputStream line, ByteArrayOutputStream out, boolean reverse) {
        byte[] b = line.toByteArray();
        for (int k = 0; k < b.length; k++) {
            out.write(b[reverse ? b.length - 1 - k : k]);
        }
        line.reset();
    }

    private static boolean isLetter(char c) {
        return c >= '\u0621' && c <= '\u064A' && FORMS[c - 0x621] != null;
    }

    // Harakat and the superscript alef do not break or take part in joining.
    private static boolean isMark(char c) {
        return (c >= '\u064B' && c <= '\u0652') || c == '\u0670';
    }

    private static boolean joinsAfter(char c) {
        return c != '\u0621' && RIGHT_JOINING.indexOf(c) < 0;
    }

    private static int next(String text, int i) {
        int j = i + 1;
        while (j < text.length() && isMark(text.charAt(j))) j++;
        return j;
    }

    private static char neighbour(String text, int i, int step) {
        int j = i + step;
        while (j >= 0 && j < text.length() && isMark(text.charAt(j))) j += step;
        return j >= 0 && j < text.length() ? text.charAt(j) : 0;
    }

    private static int encode(char c) {
        if (c < 0x80) {
            return c;
        }
        if (c == '\u066A') {
            return '%'; // 0x25 is the Arabic percent sign in this code page
        }
        int at = HIGH.indexOf(c);
        return c != 0 && at >= 0 ? 0x80 + at : '?';
    }
}
