/*
 * Holds coordinates in degrees and a time in milliseconds, all settable except the time.
 * getLocation builds a new Location on each call, with provider "parking_history", so changing it
 * does not change the record. distanceTo measures with Location.distanceBetween, the geodesic
 * distance on the WGS84 ellipsoid.
 */
package mobi.valterex.sdk.common;

import android.location.Location;

/**
 * A place where the vehicle was parked, and when.
 */
public class ParkingRecord {

    private double latitude;
    private double longitude;
    private long timestamp;

    public ParkingRecord(double latitude, double longitude, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Location getLocation() {
        Location location = new Location("parking_history");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(timestamp);
        return location;
    }

    /**
     * @return the distance in meters
     */
    public float distanceTo(ParkingRecord other) {
        // distanceBetween writes the distance into the first slot; one slot suffices because the
        // bearings are not wanted.
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, result);
        return result[0];
    }

    @Override
    public String toString() {
        // Example: "52.5,13.4,1000"; fields are comma-separated in constructor order.
        return latitude + "," + longitude + "," + timestamp;
    }
}
