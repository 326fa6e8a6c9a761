/*
 * Parses a date text with a pattern given by the caller, reading month and day names in English
 * whatever the device locale.
 */
package de.belmevan.milebox.milebox2.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * Null when the text does not match the pattern.
     */
    public static Date fromStringToDate(String date, String pattern) {
        try {
            // A new formatter is built on each call, so no formatter state is shared between calls
            // or threads.
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
