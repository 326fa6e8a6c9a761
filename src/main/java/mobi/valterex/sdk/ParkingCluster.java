/*
 * A group of parking records around one point, labeled by the time of day of its visits. PARKING
 * and MAP clusters hold a fixed center and no record list. Other types keep a record list and a
 * reference point, which starts as a copy of the first record and moves to the bounding-box center
 * on each add. They also count morning, evening and other visits, and after every add those counts
 * set the type to HOME, WORK or OTHER. getCenter computes the mean position once and caches it.
 */
package mobi.valterex.sdk;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.valterex.sdk.common.ParkingRecord;

public class ParkingCluster {

    public enum ClusterType {
        /**
         * The PARKING and MAP radii are copied from the static fields when the enum is
         * initialized, so changing those fields later does not change these values.
         */
        OTHER(0.01F), HOME(0.01F) , WORK(0.01F), PARKING(PARKING_RADIUS), MAP(MAP_RADIUS);

        public static ClusterType fromName(String name) {
            // An unknown name throws IllegalArgumentException.
            return ClusterType.valueOf(ClusterType.class, name);
        }

        public static ClusterType[] getValues() {
            return ClusterType.values().clone();
        }

        private final float radius;

        ClusterType(float radius) {
            this.radius = radius;
        }

        public float getRadius() {
            return radius;
        }
    }

    private ClusterType type;

    private int morningCount;

    private int eveningCount;

    private int otherCount;

    private ArrayList<ParkingRecord> locations;

    private ParkingRecord centerPoint;

    private ParkingRecord point;

    public static float PARKING_RADIUS = 0.05F;
    public static float MAP_RADIUS = 0.05F;

    public ParkingCluster(ClusterType type, ParkingRecord point) {
        this.type = type;
        // A copy, so that updateCenter can move it without changing the caller's record.
        this.point = new ParkingRecord(point.getLatitude(), point.getLongitude(), point.getTimestamp());
        this.locations = null;
        // For these types locations stays null, so size and addLocation must not be called on
        // them.
        if (type == ClusterType.PARKING || type == ClusterType.MAP) {
            centerPoint = this.point;
        } else {
            this.locations = new ArrayList<>();
            locations.add(point);
            countVisit(point.getTimestamp());
            // Reclassifies at once, so a cluster built as OTHER can start out as HOME or WORK from
            // its first visit.
            updateType();
        }
    }

    /**
     * adds a single location to the cluster
     *
     * @param timestamp
     * @return true if added
     */
    public boolean addLocation(ParkingRecord location, long timestamp) {

        // Beyond 300 m from the current reference point the record is rejected. The record is
        // added as is, not copied.
        if (point.distanceTo(location) > LocationClusterer.MAX_DISTANCE_METERS) return false;
        locations.add(location);
        updateCenter();
        countVisit(timestamp);
        updateType();
        return true;
    }

    /**
     * Overwrites point, the cluster's own copy of its first record, in place.
     */
    private void updateCenter() {
        // Bounding-box center, unlike the mean in getCenter. For latitudes 10, 10 and 16 the point
        // moves to 13, while the mean is 12.
        ParkingRecord l = locations.get(0);
        LatLng max = new LatLng(l.getLatitude(), l.getLongitude());
        LatLng min = new LatLng(l.getLatitude(), l.getLongitude());
        for (ParkingRecord loc : locations) {
            min = new LatLng(
                    Math.min(min.latitude, loc.getLatitude()),
                    Math.min(min.longitude, loc.getLongitude())
            );
            max = new LatLng(
                    Math.max(max.latitude, loc.getLatitude()),
                    Math.max(max.longitude, loc.getLongitude())
            );
        }

        // Center of the bounding box of all locations
        double lat = min.latitude + ((max.latitude - min.latitude) / 2);
        double lon = min.longitude + ((max.longitude - min.longitude) / 2);

        this.point.setLatitude(lat);
        this.point.setLongitude(lon);
    }

    public ParkingRecord getCenter() {
        if (centerPoint != null) {
            return centerPoint;
        } else {
            // Computed only on the first call and then cached, so records added later do not move
            // it. Its timestamp is the time of that first call.
            double lat = 0, lon = 0;
            for (ParkingRecord loc : locations) {
                lat += loc.getLatitude();
                lon += loc.getLongitude();

            }

            lat /= locations.size();

            lon /= locations.size();
            centerPoint = new ParkingRecord(lat, lon, System.currentTimeMillis());
            return centerPoint;
        }
    }

    private void countVisit(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so only value 6, Friday, is skipped
        // and every other day is counted.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek != 0 && dayOfWeek != 6) {
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // 08:00 to 11:59 counts as morning and 18:00 to 21:59 as evening. A Monday 09:30 visit
            // adds to morningCount.
            if (hour >= 8 && hour <= 11) {
                morningCount++;
            } else if (hour >= 18 && hour <= 21) {
                eveningCount++;
            } else {
                otherCount++;
            }
        }
    }

    public LatLng getCenterLatLng() {
        if (centerPoint != null) {
            return new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude());
        } else {
            ParkingRecord center = getCenter();
            return new LatLng(center.getLatitude(), center.getLongitude());
        }
    }

    public int size() {
        return locations.size();
    }

    public LatLng getPointLatLng() {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public ArrayList<ParkingRecord> getLocations() {
        return locations;
    }

    public void updateType() {
        // Needs a strict majority. Morning 2, evening 2 and other 0 gives OTHER, while morning 3,
        // evening 1 and other 1 gives HOME.
        if (morningCount > eveningCount && morningCount > otherCount)
            type = ClusterType.HOME;
        else if (eveningCount > morningCount && eveningCount > otherCount)
            type = ClusterType.WORK;
        else
            type = ClusterType.OTHER;
    }

    public float getRadius() {
        return type.getRadius();
    }

    @Override
    public String toString() {
        // The reference point is printed as the center, not the cached mean.
        return "ClusterItem [mLocations=" + (locations != null ? locations.toString() : "null") + ", mCenterPoint=" + point + "]";
    }
}
