/*
 * Wraps AlarmManager to schedule and cancel timed wake-ups: repeating battery-status, license and
 * device-usage checks, and one-shot parking confirmation, stamina check, trip-recorder pause and
 * wait-over alarms. Each alarm is a PendingIntent that starts a service with its own action and
 * request code. Each cancel method rebuilds that same PendingIntent so AlarmManager can match and
 * drop the pending alarm. Parking confirmation and the stamina check also record their due time in
 * AppState. All alarms use RTC_WAKEUP, so they are set against wall-clock time and wake the
 * device.
 */
package mobi.valterex.sdk.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import mobi.valterex.sdk.detection.services.ValterexComService;
import mobi.valterex.sdk.detection.services.ValterexService;

public class AlarmScheduler {

    /**
     * Interval constants in milliseconds: 1*60*1000*8 is 480,000 ms, or eight minutes; the next
     * lines give four minutes, twelve hours (43,200,000 ms), two minutes, five minutes, two
     * minutes and thirty seconds.
     */
    public static final long MIN_INTERVAL_MS = 1 * 60 * 1000 * 8;
    public static final long SHORT_INTERVAL_MS = 1 * 60 * 1000 * 4;
    public static final long TWELVE_HOURS_MS = 1 * 60 * 1000 * 60 * 12;
    public static final long TWO_MINUTES_MS = 1 * 60 * 1000 * 2;
    public static final long FIVE_MINUTES_MS = 1 * 60 * 1000 * 5;
    public static final long STMP_WAIT_MS = 1 * 60 * 1000 * 2;
    public static final long DEVICE_USAGE_CHECK_INTERVAL_MS = 1000 * 30;

    /**
     * Request code 2 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on every call, which
     * lets cancelBatteryStatusUpdates find the alarm set by startBatteryStatusUpdates.
     */
    private static PendingIntent getBatteryStatusIntent(Context context) {
        Intent alarmIntent = new Intent(context, ValterexComService.class);
        alarmIntent.setAction("mobi.valterex.sdk.ACTION_TRANSMIT_BATTERY_STATUS.");
        return PendingIntent.getService(context, 2, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void startBatteryStatusUpdates(Context context, long intervalSec) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // intervalSec is converted to milliseconds, so 60 gives a 60,000 ms period, and the
            // first delivery is due immediately. Calling again replaces the earlier repeating
            // alarm because the PendingIntent matches.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * intervalSec,
                    getBatteryStatusIntent(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelBatteryStatusUpdates(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(getBatteryStatusIntent(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * wait is in milliseconds from now. Each kind keeps one pending alarm: the suspected and
     * confirmed alarms use request codes 99 and 100, so scheduling one kind again replaces its
     * earlier alarm without touching the other.
     */
    public static void scheduleParkingConfirmation(Context context, long wait, boolean confirmSuspected) {
        long time = System.currentTimeMillis();
        time += wait;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.set(AlarmManager.RTC_WAKEUP, time, confirmSuspected? getParkingPendingIntent(context, true) : getParkingPendingIntent(context, false));
        // Only the confirmed alarm records its due time in AppState; for example, a wait of
        // 120,000 ms stores now plus two minutes.
        if (!confirmSuspected) {
            AppState.getInstance().setParkingConfirmation(true, time);
        }
    }

    private static PendingIntent getParkingPendingIntent(Context context, boolean confirmSuspected) {
        PendingIntent pendingIntent;
        Intent intent = new Intent(context, ValterexService.class);
        if (confirmSuspected) {
            intent.setAction("mobi.valterex.sdk.ACTION_PARKING_SUSPECTED_CONFIRMED");
            pendingIntent = PendingIntent.getService(context, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            intent.setAction("mobi.valterex.sdk.ACTION_PARKING_CONFIRMED");
            pendingIntent = PendingIntent.getService(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Clears the confirmed alarm and its AppState entry, then also drops any suspected alarm, so
     * no parking confirmation of either kind remains.
     */
    public static void cancelParkingConfirmation(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getParkingPendingIntent(context, false));
        AppState.getInstance().setParkingConfirmation(false, 0);
        cancelSuspectedParking(context);
    }

    public static void cancelSuspectedParking(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getParkingPendingIntent(context, true));
    }

    private static PendingIntent getLicenseCheckIntent(Context context) {
        Intent alarmIntent = new Intent(context, ValterexComService.class);
        alarmIntent.setAction("mobi.valterex.sdk.ACTION_LICENSE_CHECK.");
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * The first check runs initialDelay ms from now and repeats every interval ms; both are in
     * milliseconds, unlike the seconds taken by startBatteryStatusUpdates.
     */
    public static void startLicenseCheck(Context context, long initialDelay, long interval) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + initialDelay, interval,
                    getLicenseCheckIntent(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelLicenseCheck(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(getLicenseCheckIntent(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No try block here, so an AlarmManager failure reaches the caller. The first check comes five
     * seconds from now, then every thirty seconds.
     */
    public static void startDeviceUsageCheck(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 5),
                DEVICE_USAGE_CHECK_INTERVAL_MS, getDeviceUsageCheckIntent(context));
    }

    private static PendingIntent getDeviceUsageCheckIntent(Context context) {
        Intent intent = new Intent(context, ValterexService.class);
        intent.setAction("mobi.valterex.sdk.ACTION_USER_DEVICE_USAGE_CHECK");
        return PendingIntent.getService(context, 103, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancelDeviceUsageCheck(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getDeviceUsageCheckIntent(context));
    }

    /**
     * Schedules the stamina check wait ms from now and stores that due time in AppState; a second
     * call moves the single pending alarm.
     */
    public static void scheduleSonyStaminaCheck(Context context, long wait) {
        try {
            long time = System.currentTimeMillis();
            time += wait;

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, time, getSonyStaminaIntent(context));

            AppState state = AppState.getInstance();
            state.setNextSonyStaminaCheck(time);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static PendingIntent getSonyStaminaIntent(Context context) {
        Intent intent = new Intent(context, ValterexService.class);

        intent.setAction("mobi.valterex.sdk.SONY_STAMINA_CHECK");

        return PendingIntent.getService(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancelSonyStaminaCheck(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(getSonyStaminaIntent(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot alarm wait ms from now; unlike the stamina check, it records nothing in AppState.
     */
    public static void scheduleTripRecorderPause(Context context, long wait) {
        try {
            long time = System.currentTimeMillis();
            time += wait;

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, time, getTripRecorderPauseIntent(context));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static PendingIntent getTripRecorderPauseIntent(Context context) {
        Intent intent = new Intent(context, ValterexService.class);

        intent.setAction("mobi.valterex.sdk.ACTION_TRIP_RECORDER_PAUSE");

        return PendingIntent.getService(context, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancelTripRecorderPause(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(getTripRecorderPauseIntent(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static PendingIntent getStmpCallWaitIntent(Context context) {
        Intent remindIntent = new Intent(context, ValterexService.class);
        remindIntent.setAction("mobi.valterex.sdk.ACTION_ALARM_STMP_CALL_WAIT_OVER");
        return PendingIntent.getService(context, 106, remindIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void scheduleStmpCallWait(Context context) {
        // The application context is used for the PendingIntent, and the alarm fires STMP_WAIT_MS,
        // two minutes, from now.
        context = context.getApplicationContext();
        long time = System.currentTimeMillis() + STMP_WAIT_MS;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time, getStmpCallWaitIntent(context));
    }

    public static void cancelStmpCallWait(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(getStmpCallWaitIntent(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
