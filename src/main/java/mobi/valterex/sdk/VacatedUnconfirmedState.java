/*
 * Handles the state where leaving a parking spot is suspected but not confirmed. A parking-start
 * event promotes it to vacated confirmed, each location is recorded before the shared handling,
 * and a parking check resumes detection.
 */
package mobi.valterex.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.DebugLog;
import mobi.valterex.sdk.common.DeviceUtils;
import mobi.valterex.sdk.detection.services.DetectionService;

public class VacatedUnconfirmedState extends DetectionState {

    @Override
    public String getName() {
        return "VACATED_UNCONFIRMED";
    }

    @Override
    public void onTransition(ParkingStateMachine stateMachine, Context context) {
        // The trip starts only when trip tracking is enabled, because changeState starts one only
        // when this flag is true.
        stateMachine.changeState(context, ParkingStateMachine.STATE_VACATED_CONFIRMED, DeviceUtils.isTripTrackingEnabled(context));
    }

    @Override
    public void onLocation(Context context, DetectionService locationService, Location location, Handler handler, String action) {
        try {
            // Stored before the superclass handling, so the location is kept even if that handling
            // throws; any exception is logged and not rethrown.
            AppState.getInstance().setLastLocation(location);
            super.onLocation(context, locationService, location, handler, action);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void onEnter(Context context) {
        resumeDetection(context);
    }

}
