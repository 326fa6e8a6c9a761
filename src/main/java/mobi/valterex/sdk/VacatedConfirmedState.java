/*
 * Handles the phase after leaving a parking spot is confirmed. An on-foot or still activity
 * requests an end-point location, cancels the device-usage check, schedules parking confirmation
 * alarms and moves the machine to tentative parked. Entering this state through onTransition
 * clears the non-car transport flag.
 */
package mobi.valterex.sdk;

import android.content.Context;

import com.google.android.gms.location.DetectedActivity;

import mobi.valterex.sdk.app.test.TestAppLog;
import mobi.valterex.sdk.common.AlarmScheduler;
import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.DebugLog;

public class VacatedConfirmedState extends DetectionState {

    @Override
    public String getName() {
        return "VACATED_CONFIRMED";
    }

    @Override
    public void onActivityDetected(ParkingStateMachine stateMachine, Context context, DetectedActivity activity) {
        // Other activity types leave the state unchanged.
        boolean foot = DetectedActivity.ON_FOOT == activity.getType();
        boolean still = DetectedActivity.STILL == activity.getType();
        if (foot || still) {
            DebugLog.log(foot ? "Location Manager Stopped user on foot " : "User is still");
            requestLocation(context, "ENDING_POINT");
            AlarmScheduler.cancelDeviceUsageCheck(context);
            // On foot, confirmation comes after 60000 ms. When still, it waits 480000 ms and also
            // schedules an earlier check at 240000 ms with the flag set, so a still user gets two
            // alarms.
            long delayMillis = foot ? 60000 : 480000;
            AppState appState = AppState.getInstance();
            // Confidence must exceed MIN_CONFIDENCE; a lower on-foot reading still changes state
            // but does not mark on-foot as confirmed.
            if (foot && activity.getConfidence() > MIN_CONFIDENCE) {
                appState.setOnFootConfirmed(true);
            }
            if (delayMillis == 480000) {
                AlarmScheduler.scheduleParkingConfirmation(context, 240000, true);
            }
            AlarmScheduler.scheduleParkingConfirmation(context, delayMillis, false);
            TestAppLog.sendLog("TENTATIVE_PARKED_DETECTED_USER_" + (foot ? "ON_FOOT." : "STILL."), TestAppLog.LOGGING_ACTIVITY_RECOGNITION);
            // Passing true starts no trip here, because changeState starts one only for
            // STATE_VACATED_CONFIRMED.
            stateMachine.changeState(context, ParkingStateMachine.STATE_TENTATIVE_PARKED, true);
        }
    }

    @Override
    public void onTransition(ParkingStateMachine stateMachine, Context context) {
        AppState.getInstance().setNonCarTransport(false);
    }
}
