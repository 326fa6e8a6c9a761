/*
 * Serializable record of one trip, holding location, battery level and timestamp for the vacated,
 * searching and parked stages plus device usage statistics, and turning it into one delimited CSV
 * row. getHeader and toCSV must list columns in the same order: distance, three stage times, six
 * coordinates, three battery levels, then the DeviceUsageStats columns. distanceCovered supplies
 * the first column.
 */
package mobi.valterex.sdk.app.triprecorder;

import android.content.Context;
import android.location.Location;

import java.io.Serializable;

import mobi.valterex.sdk.DeviceUsageStats;
import mobi.valterex.sdk.common.DeviceUtils;

public class TripDetails implements Serializable {

    public double vacatedLat;
    public double vacatedLon;
    public double searchingLat;
    public double searchingLon;
    public double parkedLat;
    public double parkedLon;

    public float vacatedBatteryLvl;
    public float searchingBatteryLvl;
    public float parkedBatteryLvl;

    public String vacatedPredictedVehicle = "";
    public String parkedPredictedVehicle = "";

    /**
     * Set when the object is constructed, not when a stage is reached.
     */
    public long recordingStartTime = System.currentTimeMillis();
    public Location recordingStartLocation = null;
    public Location recordingEndLocation = null;

    /**
     * Zero means the stage was not reached; toCSV then writes an empty field instead of a
     * formatted time.
     */
    public long vacatedTimeStamp = 0;
    public long searchingTimeStamp = 0;
    public long parkedTimeStamp = 0;

    public DeviceUsageStats deviceUsageData = new DeviceUsageStats();

    public static String getHeader(String delimiter) {

        StringBuilder sb = new StringBuilder();
        sb.append("distance_meter");
        sb.append(delimiter);
        sb.append("vacated_time");
        sb.append(delimiter);
        sb.append("searching_time");
        sb.append(delimiter);
        sb.append("parked_time");
        sb.append(delimiter);
        sb.append("vacated_latitude");
        sb.append(delimiter);
        sb.append("vacated_longitude");
        sb.append(delimiter);
        sb.append("searching_latitude");
        sb.append(delimiter);
        sb.append("searching_longitude");
        sb.append(delimiter);
        sb.append("parked_latitude");
        sb.append(delimiter);
        sb.append("parked_longitude");
        sb.append(delimiter);
        sb.append("vacated_battery_level");
        sb.append(delimiter);
        sb.append("searching_battery_level");
        sb.append(delimiter);
        sb.append("parked_battery_level");
        // This trailing delimiter separates the thirteen fixed columns from the device usage
        // columns that follow.
        sb.append(delimiter);

        sb.append(DeviceUsageStats.getColumnNames(delimiter));

        return sb.toString();
    }

    public String toCSV(String delimiter, Context context) {
            StringBuilder sb = new StringBuilder();
            // A value of -1 here marks a distance that could not be computed.
            sb.append(distanceCovered());
            sb.append(delimiter);
            sb.append((vacatedTimeStamp==0)?(""):(DeviceUtils.formatTimestamp(vacatedTimeStamp)));
            sb.append(delimiter);
            sb.append((searchingTimeStamp==0)?(""):(DeviceUtils.formatTimestamp(searchingTimeStamp)));
            sb.append(delimiter);
            sb.append((parkedTimeStamp==0)?(""):(DeviceUtils.formatTimestamp(parkedTimeStamp)));
            sb.append(delimiter);
            sb.append(vacatedLat);
            sb.append(delimiter);
            sb.append(vacatedLon);
            sb.append(delimiter);
            sb.append(searchingLat);
            sb.append(delimiter);
            sb.append(searchingLon);
            sb.append(delimiter);
            sb.append(parkedLat);
            sb.append(delimiter);
            sb.append(parkedLon);
            sb.append(delimiter);
            sb.append(vacatedBatteryLvl);
            sb.append(delimiter);
            sb.append(searchingBatteryLvl);
            sb.append(delimiter);
            sb.append(parkedBatteryLvl);
            sb.append(delimiter);

            sb.append(deviceUsageData.toDelimitedString(delimiter));

        return sb.toString();
    }

    /**
     * Returns the distance in meters between the vacated and parked points from
     * Location.distanceBetween, or -1 when either point is still at 0,0 or the computation throws.
     * For example, vacated 0,0 and parked 52.5,13.4 returns -1 without computing.
     */
    public double distanceCovered() {
        double dist = -1;
        try {
            // A 0,0 pair is taken as an unset coordinate, since the fields default to zero.
            if(vacatedLat == 0 && vacatedLon == 0) return dist;
            if(parkedLat == 0 && parkedLon == 0) return dist;
            float[] result = new float[1];
            Location.distanceBetween(vacatedLat, vacatedLon, parkedLat, parkedLon, result);
            dist = result[0];
        } catch (Exception e) {
            // distance stays -1 on failure
        }
        return dist;
    }
}
