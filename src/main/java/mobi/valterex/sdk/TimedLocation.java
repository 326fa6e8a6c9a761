/*
 * A mutable holder pairing a Location with a timestamp. GeofenceManager.replaceGeofences uses the
 * timestamp as the geofence request id and the location's coordinates as the fence center.
 */
package mobi.valterex.sdk;

import android.location.Location;

/**
 * Describes a pairing of location and timestamp.
 * */
public class TimedLocation {

    private Location location;
    private long timestamp;

    public TimedLocation(long timestamp, Location location) {
        this.location = location;
        this.timestamp = timestamp;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
