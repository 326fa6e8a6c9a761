package mobi.valterex.sdk;

import android.location.Location;

/**
 * Callbacks through which the SDK tells the app what it detected.
 */
public interface ValterexInterface {

    /**
     * The driver drives around again near the parking spot, looking for a place.
     */
    void lookingForParking(Location location);

    /**
     * A trip ended and the vehicle is parked.
     *
     * @param mills                 when the parking was confirmed
     * @param startBigClusterMillis when the vehicle stopped at the parking spot
     */
    void vehicleParked(Location location, long mills, long startBigClusterMillis, TransportMode transport);

    /**
     * The vehicle seems parked (the user has been still for a while), not yet confirmed.
     */
    void vehicleParkedSuspected(Location location, long mills, long startBigClusterMillis, TransportMode transport);

    /**
     * The vehicle left its parking spot: a trip started at startMillis.
     */
    void vacatedParking(Location location, long startMillis, TransportMode transport);

    /**
     * The trip reported by vacatedParking did not count (too short, too brief, or the phone was
     * used too much) and ended.
     */
    void vacatedParkingCanceled();

    /**
     * Called for every GPS fix the location service takes, whatever its purpose or accuracy,
     * before the parking state machine handles that fix.
     */
    void newLocationReceived(Location location);

    /**
     * Tracking could not be activated: the licence was refused (HTTP status) or activity
     * recognition could not connect (its error code).
     */
    void activationFailed(int failReason);
}
