// Stand-in for Google Play services' Geofence (com.google.android.gms:play-services-location):
// a circular region whose transitions the device reports. Built by the SDK's GeofenceManager.
package com.google.android.gms.location;

/**
 * A geofence, named by its request id; kept by the host until removed.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_EXIT = 2;

    long NEVER_EXPIRE = -1L;

    final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        /**
         * Builds with fields unset; Play services throws IllegalArgumentException when id, region,
         * transitions or expiry is missing.
         */
        public Geofence build() {
            final String description = "Geofence{" + requestId + ", transitions=" + transitionTypes
                    + ", " + latitude + "," + longitude + " r=" + radius + ", expires=" + expirationDuration + "}";
            return new Geofence() {
                @Override
                public String toString() {
                    return description;
                }
            };
        }
    }
}
