/*
 * Converts Arabic-Indic digits and the Arabic decimal separator in a string to ASCII digits and a
 * dot, leaving every other character as it is, so the result can be parsed as a number. main
 * prints one sample conversion.
 */
package com.valrofen.az;

import java.util.HashMap;
import java.util.Map;

public class ArabicToEnglishConverter {

    private static final Map<Character, String> arabicToEnglishMap = new HashMap<>();

    static {
        arabicToEnglishMap.put('٫', ".");
        arabicToEnglishMap.put('٠', "0");
        arabicToEnglishMap.put('١', "1");
        arabicToEnglishMap.put('٢', "2");
        arabicToEnglishMap.put('٣', "3");
        arabicToEnglishMap.put('٤', "4");
        arabicToEnglishMap.put('٥', "5");
        arabicToEnglishMap.put('٦', "6");
        arabicToEnglishMap.put('٧', "7");
        arabicToEnglishMap.put('٨', "8");
        arabicToEnglishMap.put('٩', "9");
    }

    public static String convertArabicToEnglish(String arabicNumbers) {
        StringBuilder englishNumbers = new StringBuilder();
        // Each char is looked up in the map, and unmapped ones are copied unchanged. For example,
        // "١٢٫٥" becomes "12.5" and "12a" stays "12a". A null argument throws NullPointerException
        // at toCharArray.
        for (char arabicNumber : arabicNumbers.toCharArray()) {
            if (arabicToEnglishMap.containsKey(arabicNumber)) {
                englishNumbers.append(arabicToEnglishMap.get(arabicNumber));
            } else {
                englishNumbers.append(arabicNumber);
            }
        }
        return englishNumbers.toString();
    }

    public static void main(String[] args) {
        String arabicNumbers = "١٢٣٤٥٦٧٨٩٠";
        String englishNumbers = convertArabicToEnglish(arabicNumbers);

        System.out.println("Arabic Number: " + arabicNumbers);
        System.out.println("English Number: " + englishNumbers);
    }
}
