/*
 * Checks that ArabicToDecimal turns Arabic-Indic digits and the Arabic decimal separator into
 * ASCII, while a plain comma, spaces and letters stay unchanged.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArabicToDecimalTest {
    @Test
    public void arabicDigitsAndSeparatorBecomeAsciiAndTheRestStays() {
        assertEquals("1234.50", MainFunction.ArabicToDecimal("١٢٣٤٫٥٠"));
        assertEquals("12,5 SAR", MainFunction.ArabicToDecimal("١٢,٥ SAR"));
    }
}
