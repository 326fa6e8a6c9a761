// Stand-in for Google Play services' LocationServices (com.google.android.gms:play-services-location),
// with the host's part of its APIs. The host program is not on these machines, so this plays it
// plainly: fused location requests go to the platform LocationManager (whatever plays the
// device, such as Robolectric's ShadowLocationManager, reports the locations), the settings check
// asks the LocationManager whether the provider is on, and geofences are kept per PendingIntent
// (only the device produces geofence transitions; see GeofencingEvent).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the location APIs.
 */
public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationHost();

    public static final SettingsApi SettingsApi = new SettingsHost();

    public static final GeofencingApi GeofencingApi = new GeofencingHost();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The platform provider that serves a request's priority: GPS for high accuracy, passive for
     * no power, the network otherwise.
     */
    private static String providerFor(LocationRequest request) {
        // One platform provider serves each request, where Play services fuses sources; low power
        // (104) goes to the network like balanced.
        switch (request.priority) {
            case 100:
                return LocationManager.GPS_PROVIDER;
            case 105:
                return LocationManager.PASSIVE_PROVIDER;
            default:
                return LocationManager.NETWORK_PROVIDER;
        }
    }

    private static PendingResult<Status> success() {
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    /**
     * Each listener has one platform listener on the provider of its latest request; updates come
     * on the thread that asked for them, which needs a Looper.
     */
    private static final class FusedLocationHost implements FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> platformListeners = new HashMap<>();

        @Override
        public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
                LocationRequest request, final LocationListener listener) {
            final LocationManager manager = locationManager(client);
            remove(manager, listener);
            final int numUpdates = request.numUpdates;
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                private int delivered;

                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                    delivered++;
                    if (delivered >= numUpdates) {
                        synchronized (FusedLocationHost.this) {
                            if (platformListeners.get(listener) == this) {
                                remove(manager, listener);
                            }
                        }
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            platformListeners.put(listener, platformListener);
            manager.requestLocationUpdates(providerFor(request), request.interval,
                    request.smallestDisplacement, platformListener);
            return success();
        }

        @Override
        public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            remove(locationManager(client), listener);
            return success();
        }

        private void remove(LocationManager manager, LocationListener listener) {
            android.location.LocationListener platformListener = platformListeners.remove(listener);
            if (platformListener != null) {
                manager.removeUpdates(platformListener);
            }
        }

        /**
         * The newest location that any enabled provider last reported, or null.
         */
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }
    }

    /**
     * Settings are satisfied when the provider of every request is on; otherwise the user is
     * sent to the location settings screen.
     */
    private static final class SettingsHost implements SettingsApi {

        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                LocationSettingsRequest request) {
            LocationManager manager = locationManager(client);
            boolean on = true;
            for (LocationRequest locationRequest : request.requests) {
                on &= manager.isProviderEnabled(providerFor(locationRequest));
            }
            Status status;
            if (on) {
                status = new Status(Status.SUCCESS);
            } else {
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                status = new Status(Status.RESOLUTION_REQUIRED, "Location settings are off",
                        PendingIntent.getActivity(client.getContext(), 0, settings, PendingIntent.FLAG_IMMUTABLE));
            }
            return new PendingResult<>(new LocationSettingsResult(status));
        }
    }

    /**
     * Keeps the geofences registered for each PendingIntent, until they are removed.
     */
    private static final class GeofencingHost implements GeofencingApi {

        private final Map<PendingIntent, List<Geofence>> geofences = new HashMap<>();

        @Override
        public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> added,
                PendingIntent pendingIntent) {
            List<Geofence> kept = geofences.get(pendingIntent);
            if (kept == null) {
                kept = new ArrayList<>();
                geofences.put(pendingIntent, kept);
            }
            // A request id already kept gets a second entry, with no 100-geofence limit; Play
            // services replaces the fence with that id and refuses past 100.
            kept.addAll(added);
            return success();
        }

        @Override
        public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
            geofences.remove(pendingIntent);
            return success();
        }
    }
}
