/*
 * Classifies a finished trip from values held in AppState and gives each result a display
 * sentence. When the predicted transport mode is allowed, or ignoreVacatedState is set, the rules
 * run in a fixed order and the first failing one decides: distance, then duration, then device
 * usage.
 */
package mobi.valterex.sdk;

import android.content.Context;

import mobi.valterex.sdk.app.test.TestAppLog;
import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.DeviceUtils;

public class TripValidator {

    public static TripResult classifyTrip(Context context, AppState appState, TripController tripController, boolean ignoreVacatedState) {
        // Without state to check, the trip is accepted as valid.
        if (appState == null || tripController == null)
            return TripResult.VALID_TRIP;

        TripResult validationResult;
        // Predicted mode of transport is not allowed for the callbacks
        if(!DeviceUtils.isTransportModeAllowed(context)) {
            TestAppLog.sendLog("Vacated\\Parked callbacks will not be triggered because of SDK ModeOfTransport(" +
                            SettingsStore.getInstance(context).getString("server_transport_mode_prediction_callback_mode", SettingsStore.DEFAULT_TRANSPORT_MODE_CALLBACK_MODE) +
                            ") is not allow for predicted ModeOfTransport(" +
                            AppState.getInstance().getPredictedTransportMode().getName() +
                            ").",
                    TestAppLog.LOGGING_DETAIL);
        }
        if (ignoreVacatedState || DeviceUtils.isTransportModeAllowed(context)) {
            // If start location and end location are not 200 meters apart reject this trip
            if(appState.getStartLocation().distanceTo(appState.getEndLocation()) < 200) {
                validationResult = TripResult.LESS_DISTANCE_COVERED;
                // If trip time is less than 5 minutes. Reject this trip
            } else if(appState.getTripDuration() < 300000) {
                validationResult = TripResult.LESS_TIME_TRAVELLED;
                // If device usage exceeds 30 events reject this trip
            } else if(appState.getDeviceUsageCount() > 30) {
                validationResult = TripResult.DEVICE_USAGE_EXCEEDED;
            } else {
                validationResult = TripResult.VALID_TRIP;
            }
        } else {
            // Mode not allowed and not ignored: both branches yield STMP_PRE_POST_VACATED_MODE.
            if (tripController.isVacatedFired()) {
                validationResult = TripResult.STMP_PRE_POST_VACATED_MODE;
            } else {
                validationResult = TripResult.STMP_PRE_POST_VACATED_MODE;
            }
        }
        return validationResult;
    }

    public static enum TripResult
    {
        VALID_TRIP,
        STMP_PRE_POST_VACATED_MODE,
        LESS_DISTANCE_COVERED,
        LESS_TIME_TRAVELLED,
        DEVICE_USAGE_EXCEEDED;

        /**
         * Needs the exact constant name; anything else throws IllegalArgumentException.
         */
        public static TripResult parse(String text) {
            return Enum.valueOf(TripResult.class, text);
        }

        public static TripResult[] all()
        {
            return TripResult.values().clone();
        }

        /**
         * The first two texts read the predicted transport mode from the AppState singleton when
         * called, not when the trip was classified.
         */
        public String describe()
        {
            switch (this)
            {
                case VALID_TRIP:
                    return "Trip was a " + AppState.getInstance().getPredictedTransportMode().getName();
                case STMP_PRE_POST_VACATED_MODE:
                    return "Suspected " + AppState.getInstance().getPredictedTransportMode().getName() + " trip";
                case DEVICE_USAGE_EXCEEDED:
                    return "User is suspected to use device while driving";
                case LESS_DISTANCE_COVERED:
                    return "Trip wasn\u2019t far enough (must be more than 1 km)";
                case LESS_TIME_TRAVELLED:
                    return "Trip wasn't long enough (must be more than 5 min)";
                default: return toString();

            }
        }
    }
}
