// Stand-in for Google Play services' LocationRequest (com.google.android.gms:play-services-location):
// what a caller asks FusedLocationApi for. Setters called by smartlocation's Play services provider.
package com.google.android.gms.location;

/**
 * Interval, distance, priority and count of the updates asked for.
 * Priorities: 100 high accuracy, 102 balanced (the default), 104 low power, 105 no power.
 */
public final class LocationRequest {

    int priority = 102;
    long interval;
    float smallestDisplacement;
    int numUpdates = Integer.MAX_VALUE;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Any int is kept; Play services throws IllegalArgumentException on an unknown priority.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    /**
     * The platform LocationManager that the stand-in host hands requests to has no fastest
     * interval, so this bound is not kept.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
