// Stand-in for Google Play services' SettingsApi (com.google.android.gms:play-services-location),
// as called by smartlocation's LocationGooglePlayServicesProvider. The host's part is in LocationServices.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Checks whether the device settings allow the requested locations.
 */
public interface SettingsApi {

    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request);
}
