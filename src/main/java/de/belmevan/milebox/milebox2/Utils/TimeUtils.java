/*
 * Turns a duration in milliseconds into a readable "HH:MM:SS" string by peeling off whole days,
 * hours, minutes and seconds with successive division and remainder, adding a "N days, " prefix
 * only when at least one full day is present.
 */
package de.belmevan.milebox.milebox2.Utils;

public class TimeUtils {

    /**
     * Unit sizes in milliseconds, each built from the one before; DAY works out to 86,400,000,
     * well inside int range.
     */
    private static final int SECOND = 1000;

    private static final int MINUTE = 60 * SECOND;

    private static final int HOUR = MINUTE * 60;

    private static final int DAY = HOUR * 24;

    private static StringBuilder mStringBuilder;

    public static String converter(long pMilliseconds) {
        mStringBuilder = new StringBuilder();
        long milliseconds = pMilliseconds;
        long days = 0;
        long hours = 0;
        long minutes = 0;
        long seconds = 0;

        // Each step keeps only the remainder, so later units stay within their range: 90,061,000
        // ms gives 1 day, then 1 hour, 1 minute and 1 second, producing "01 days, 01:01:01".
        // Leftover milliseconds below one second are dropped from the output.
        if (milliseconds >= DAY) {
            days = milliseconds / DAY;
            milliseconds %= DAY;
        }

        if (milliseconds >= HOUR) {
            hours = milliseconds / (HOUR);
            milliseconds %= HOUR;
        }

        if (milliseconds >= MINUTE) {
            minutes = milliseconds / MINUTE;
            milliseconds %= MINUTE;
        }

        if (milliseconds >= SECOND) {
            seconds = milliseconds / SECOND;
            milliseconds %= SECOND;
        }

        mStringBuilder.setLength(0);

        if (days != 0) {

            mStringBuilder.append(addZeroIfNecessary(days));
            mStringBuilder.append(" ");
            mStringBuilder.append("days");
            mStringBuilder.append(", ");
        }
        mStringBuilder.append(addZeroIfNecessary(hours));
        mStringBuilder.append(":");
        mStringBuilder.append(addZeroIfNecessary(minutes));
        mStringBuilder.append(":");
        mStringBuilder.append(addZeroIfNecessary(seconds));
        return mStringBuilder.toString();
    }

    /**
     * Pads only one-character results, so 5 becomes "05" while 123 stays "123".
     */
    private static String addZeroIfNecessary(long pNumber) {
        String number = String.valueOf(pNumber);
        if (number.length() == 1) {
            number = "0" + number;
        }
        return number;
    }
}
