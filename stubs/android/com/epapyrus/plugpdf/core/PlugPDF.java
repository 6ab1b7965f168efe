/*
 * Stand-in for com.epapyrus.plugpdf.core.PlugPDF (ePapyrus PlugPDF, a licensed SDK that no registry
 * serves). PlugPDF is licensed and stays locked here: init refuses every key.
 */
package com.epapyrus.plugpdf.core;

import android.content.Context;

public final class PlugPDF {
    private PlugPDF() {
    }

    public static void init(Context context, String licenseKey) {
        throw new PlugPDFException.InvalidLicense("PlugPDF licence refused: " + licenseKey);
    }

    public static void enableUncaughtExceptionHandler() {
    }
}
