package mobi.valterex.sdk.app.triprecorder;

/**
 * Callbacks the host app supplies to the trip recorder.
 */
public interface TripRecorderInterface {

    /**
     * 
     * @return true if user is crowd worker otherwise false
     */
    boolean isCrowdWorker();

    /**
     * Called when the SDK has logged a new trip' details.
     * 
     * @param aTrip includes all trip' details which include location, reading, timestamp, etc.           
     * @param isTripUploaded whether the trip was uploaded
     */
    void newTripLogged(TripDetails aTrip, boolean isTripUploaded);
}
