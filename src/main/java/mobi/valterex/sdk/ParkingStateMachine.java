/*
 * Keeps the parking-detection state as an index into an array of state objects. Each activity,
 * location, parking-start and parking-check event goes to the object at that index. The state
 * objects call back changeState to move the index, so the four STATE_ constants must stay equal to
 * their positions in the array. One shared instance comes from getInstance.
 */
package mobi.valterex.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.location.DetectedActivity;

import mobi.valterex.sdk.common.AlarmScheduler;
import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.DeviceUtils;
import mobi.valterex.sdk.TrackerStates;
import mobi.valterex.sdk.detection.services.LocationUpdateService;

public class ParkingStateMachine {

    private static ParkingStateMachine instance;
    /**
     * Index 0 is IdleState for STATE_PARKED and index 3 is ParkedUnconfirmedState for
     * STATE_TENTATIVE_PARKED, so reordering this array changes which object each constant selects.
     */
    private DetectionState[] states = new DetectionState[]{new IdleState(), new VacatedUnconfirmedState(), new VacatedConfirmedState(), new ParkedUnconfirmedState()};

    private int currentState = STATE_PARKED;
    public static final int STATE_PARKED = 0;
    public static final int STATE_VACATED_UNCONFIRMED = 1;
    public static final int STATE_VACATED_CONFIRMED = 2;
    public static final int STATE_TENTATIVE_PARKED = 3;

    public static synchronized ParkingStateMachine getInstance() {
        if (instance == null) {
            instance = new ParkingStateMachine();
        }
        return instance;
    }

    ParkingStateMachine() {
        currentState = STATE_PARKED;
    }

    /**
     * Only replaces the object that later getInstance calls return; callers holding the old
     * reference keep using it and its current state.
     */
    public void reset(){
        instance = new ParkingStateMachine();
    }

    /**
     * A trip starts only when moving to STATE_VACATED_CONFIRMED with startTrip true, and it starts
     * before currentState changes. An index outside 0..3 throws at the log line and leaves the
     * state unchanged.
     */
    public void changeState(Context context, int newState, boolean startTrip) {
        DeviceUtils.log("<<<>>> state changed to " + states[newState].getName());
        if (newState == STATE_VACATED_CONFIRMED && startTrip) {
            TripController.getInstance().startTrip(context);
        }
        currentState = newState;
    }

    public void onActivityDetected(Context context, DetectedActivity activity) {
        // The type is saved before dispatch, so it is recorded in every state, including one that
        // ignores the activity.
        AppState.saveLastActivityType(context, activity.getType());
        states[currentState].onActivityDetected(this, context, activity);
    }

    public void onParkingStarted(Context context) {
        AlarmScheduler.cancelStmpCallWait(context);
        states[currentState].onTransition(this, context);
        // Runs after the state's onTransition, so this value replaces the false that
        // VacatedConfirmedState.onTransition sets: any predicted vehicle other than CAR marks
        // non-car transport.
        AppState.getInstance().setNonCarTransport(!AppState.getInstance().getPredictedVehicle().equals(TrackerStates.CAR));
        if (TrackerController.isTripActive(context)) {
            TripController.getInstance().getCurrentTrip().parkedPredictedVehicle = AppState.getInstance().getPredictedVehicle().getValue();
        }
    }

    public void onLocationUpdate(Context context, LocationUpdateService locationService, Location location, Handler handler, String action) {
        states[currentState].onLocation(context, locationService, location, handler, action);
    }

    public void onParkingCheck(Context context) {
        states[currentState].onEnter(context);
    }

    public String getStateName() {
        return states[currentState].getName();
    }
}
