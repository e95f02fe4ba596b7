/*
 * Formats the current time as text for date candidates and for the dates stored with user words.
 */
package com.quavoto.inputmethod.pinyin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** Today as "M月d日", or long as "yyyy年M月d日 星期X". */
    public static String makeDateWord(boolean longForm) {
        return generateTimeWord(longForm ? "yyyy年M月d日 EEEE" : "M月d日");
    }

    /** Now in the given SimpleDateFormat pattern. */
    public static String generateTimeWord(String pattern) {
        // Locale.CHINA makes EEEE print the Chinese weekday. A new formatter is built on every
        // call and uses the default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
