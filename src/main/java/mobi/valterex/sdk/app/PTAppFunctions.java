/*
 * Static entry points that forward home-zone coordinates, one pair for parking and one for the
 * map, to the shared AppState, swallowing any exception the call throws.
 */
package mobi.valterex.sdk.app;

import mobi.valterex.sdk.common.AppState;

public class PTAppFunctions {

    public static void setParkingHomeZone(double latitude, double longi) {
        try {
            AppState.getInstance().setParkingHomeZone(latitude, longi);
        } catch (Exception ignore) {}
    }

    public static void setMapHomeZone(double latitude, double longi) {
        try {
            AppState.getInstance().setMapHomeZone(latitude, longi);
        } catch (Exception ignore) {}
    }
}
