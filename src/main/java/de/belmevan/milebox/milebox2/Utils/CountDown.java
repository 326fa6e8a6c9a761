/*
 * Counts down for a MaterialDialog and writes the remaining time into its positive button on each
 * tick, as the yes text followed by the time in brackets. When the time runs out, it hands control
 * to the listener's onFinish. The countdown itself is run by Android's CountDownTimer. One
 * StringBuilder is reused for every tick, and converter formats the milliseconds into a days,
 * hours, minutes and seconds string.
 */
package de.belmevan.milebox.milebox2.Utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.activites.BaseActivity;
import de.belmevan.milebox.milebox2.listeners.IMBCountDownListener;

public class CountDown extends CountDownTimer {

    /**
     * Unit sizes in milliseconds; DAY is 86400000, which still fits in an int.
     */
    private final int SECOND = 1000;
    private final int MINUTE = 60 * SECOND;
    private final int HOUR = 60 * MINUTE;
    private final int DAY = 24 * HOUR;
    private MaterialDialog mDialog;
    private BaseActivity mActivity;
    /**
     * Cleared and refilled by converter on every call instead of building a new string each tick.
     */
    private StringBuilder mStringBuilder;
    private IMBCountDownListener mListener;

    public CountDown(long millisInFuture, long countDownInterval, MaterialDialog pDialog ,BaseActivity pActivity, IMBCountDownListener pIMBCountDownListener) {
        super(millisInFuture, countDownInterval);
        mDialog = pDialog;
        mStringBuilder = new StringBuilder();
        mListener = pIMBCountDownListener;
        mActivity = pActivity;
    }

    /**
     * Example: with 75000 ms left, the button reads the yes text followed by " (01:15)".
     */
    @Override
    public void onTick(long millisUntilFinished) {
        TextView positiveAction = mDialog.getActionButton(DialogAction.POSITIVE);
        positiveAction.setText((mActivity.getResources().getString(R.string.yes_button) + " (" + converter(millisUntilFinished) + ")"));
    }

    @Override
    public void onFinish() {
        mListener.onFinish();
    }

    /**
     * Splits the value from the largest unit down, and any leftover below one second is dropped.
     * For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, printed as "01 days,
     * 01:01:01", while 59999 ms prints "59".
     */
    private String converter(long milliseconds) {
        long days = 0;
        long hours = 0;
        long minutes = 0;
        long seconds = 0;

        // ">=" splits an exact boundary too: 60000 ms gives 1 minute and 0 seconds.
        if (milliseconds >= DAY) {
            days = milliseconds / DAY;
            milliseconds %= DAY;
        }

        if (milliseconds >= HOUR) {
            hours = milliseconds / HOUR;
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
            mStringBuilder.append(
                    addZeroIfNecessary(days))
                    .append(" ")
                    .append("days")
                    .append(", ");
        }

        // Zero units are skipped, except the minutes after an hour: 3600500 ms prints "01:00:00".
        if (hours != 0) {
            mStringBuilder.append(addZeroIfNecessary(hours)).append(":");
        }

        if (minutes != 0 || hours != 0) {
            mStringBuilder.append(addZeroIfNecessary(minutes)).append(":");
        }

        // Seconds are always printed, so values under one second give "00".
        mStringBuilder.append(addZeroIfNecessary(seconds));

        return mStringBuilder.toString();
    }

    /**
     * Pads only single digits: 0 gives "00" and 7 gives "07", while a three-digit day count stays
     * as it is.
     */
    private String addZeroIfNecessary(long number) {
        String numberString = String.valueOf(number);
        if (numberString.length() == 1) {
            numberString = "0" + numberString;
        }

        return numberString;
    }
}
