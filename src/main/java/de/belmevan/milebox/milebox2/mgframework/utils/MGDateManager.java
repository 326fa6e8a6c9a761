package de.belmevan.milebox.milebox2.mgframework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts in the server's format "yyyy-MM-dd HH:mm:ss" and conversions between patterns.
 */
public class MGDateManager {

    /**
     * The time in the device's time zone, e.g. "2016-05-03 14:07:09".
     */
    public static String getDate(long millis) {
        // A new formatter on every call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Re-formats a date text, e.g. ("2016-05-03 14:07:09", "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy")
     * gives "03.05.2016". A text that does not match fromPattern is returned unchanged.
     */
    public static String convertDaterFormatTo(String date, String fromPattern, String toPattern, Locale locale) {
        try {
            // Parsing is lenient, so an out-of-range field rolls over instead of failing, e.g.
            // month 13 becomes January of the next year.
            Date parsed = new SimpleDateFormat(fromPattern, locale).parse(date);
            return new SimpleDateFormat(toPattern, locale).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }
}
