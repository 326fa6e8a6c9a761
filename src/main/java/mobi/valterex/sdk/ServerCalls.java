/*
 * Sends the SDK's server requests through one request queue built from the application context.
 * These are a blocking API-key validation, a blocking transport-mode prediction request, and
 * several fire-and-forget event logs. Every request carries the Authorization header built from
 * the manifest API key, which is read on the first getInstance, and the device fields from
 * addDeviceParams. The event loggers build event-specific fields and pass them to postEvent, which
 * adds location, timestamp and device data, wraps them under a root key and enqueues them. The two
 * blocking calls wait on a future and report through ApiKeyCallback.
 */
package mobi.valterex.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.android.volley.Request;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.DebugLog;
import mobi.valterex.sdk.common.DeviceUtils;
import mobi.valterex.sdk.detection.services.ValterexLocationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerCalls {

    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String SUCCESS_KEY = "success";

    /**
     * Receives the outcome of the two blocking calls. onError gets an HTTP status when one is
     * known, -1 for a failure without one, and -2 when the transport-mode request runs out of
     * memory.
     */
    public interface ApiKeyCallback {
        void onSuccess(JSONObject response);

        void onError(int statusCode, String error);
    }

    private static ServerCalls instance;
    private final int maxRetries = 3;

    /**
     * Set only by the first getInstance; it keeps this empty value if reading the manifest
     * meta-data throws.
     */
    private String authToken = "";
    private Context context;
    private HttpRequestQueue requestQueue;

    private ServerCalls() {
    }

    /**
     * The first call stores the application context rather than the caller's context and builds
     * the queue. Later calls ignore their argument and return the same object.
     */
    public static synchronized ServerCalls getInstance(Context context) {
        if (instance == null) {
            instance = new ServerCalls();
            instance.context = context.getApplicationContext();
            instance.requestQueue = RequestQueueFactory.newRequestQueue(context.getApplicationContext());

            try {
                // The key comes from the manifest meta-data entry mobi.valterex.sdk.api.key. A
                // missing meta-data bundle throws a NullPointerException, which the generic catch
                // absorbs, so authToken stays empty.
                ApplicationInfo finalVals = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metadata = finalVals.metaData;
                instance.authToken = "Token token=" + metadata.getString("mobi.valterex.sdk.api.key");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            SettingsStore store = SettingsStore.getInstance(context);
            // The advertising id is fetched only when none is stored, and only during the first
            // getInstance in a process.
            if (store.getAdvertisingId() == null || store.getAdvertisingId().equals("")) {
                initAdvertisingId(context);
            } else {
                DeviceUtils.log("AdvertId = " + store.getAdvertisingId());
            }
        }
        return instance;
    }

    /**
     * getAdvertisingIdInfo waits on Google Play services, so this work runs on whichever thread
     * made the first getInstance call. If the call throws, clientInfo stays null, getId raises the
     * caught NullPointerException, and null is stored, so the next process start tries again.
     */
    private static void initAdvertisingId(Context context) {
        AdvertisingIdClient.Info clientInfo = null;
        try {
            clientInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String advertId = null;
        try {
            advertId = clientInfo.getId();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        DeviceUtils.log("AdvertId = " + advertId);
        SettingsStore.getInstance(context).setAdvertisingId(advertId);
    }

    /**
     * Builds a new map on each call, holding only the Authorization header, so every request sends
     * the same token.
     */
    private Map<String, String> buildAuthHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_AUTHORIZATION, authToken);
        return headers;
    }

    /**
     * Adds device, app and SDK fields to the given object and overwrites any keys with the same
     * names. A failure putting activity_recognition_delay is caught here; any other put failure
     * reaches the caller.
     */
    private void addDeviceParams(JSONObject toAdd) throws JSONException {
        toAdd.put("device_id", DeviceUtils.getDeviceId(context));
        toAdd.put("platform", "android");
        toAdd.put("platform_version", android.os.Build.VERSION.RELEASE);
        toAdd.put("app_id", context.getPackageName());
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Prefixing "" turns a null versionName into the text "null" and the int versionCode
            // into a string. If the package lookup fails, both keys are left out.
            toAdd.put("app_version", "" + pInfo.versionName);
            toAdd.put("app_build", "" + pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        toAdd.put("device_model", android.os.Build.MODEL);
        toAdd.put("device_vendor", android.os.Build.BRAND);
        // The SDK version is a fixed string here, not read from the build.
        toAdd.put("sdk_version", "2.1.0");

        if (SettingsStore.getInstance(context).isAdvertisingIdEnabled()) {
            // If the id fetch failed, the stored value is null, and org.json's put with a null
            // value adds no key.
            toAdd.put("advertising_id", SettingsStore.getInstance(context).getAdvertisingId());
        }

        try {
            toAdd.put("activity_recognition_delay", SettingsStore.getInstance(context).getActivityRecognitionDelay());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by validateApiKey and postEvent; sendTransportModeRequest builds its own policy with
     * other arguments instead.
     */
    private BackoffRetryPolicy createRetryPolicy() {
        return new BackoffRetryPolicy(2500, 3, 1.0F);
    }

    /**
     * Blocks the calling thread until the request completes, then reports through the callback.
     */
    public void validateApiKey(final ApiKeyCallback stateChangeListener) {
        JSONObject requestBody = new JSONObject();
        try {
            addDeviceParams(requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String validateKeyUrl = ApiUrls.getValidateApiKeyUrl();
        DeviceUtils.log("Url:" + validateKeyUrl);

        BlockingRequestFuture future = BlockingRequestFuture.newFuture();
        // The first argument, 1, is Volley's POST method code, the same value that
        // Request.Method.POST names elsewhere in this class.
        JsonApiRequest volleyRequest = new JsonApiRequest(1, validateKeyUrl, requestBody, future, future) {

            @Override
            public Map<String, String> getHeaders() throws AuthHeaderException {
                return buildAuthHeaders();
            }
        };
        volleyRequest.setRetryPolicy(createRetryPolicy());
        JSONObject response = null;
        requestQueue.add(volleyRequest);
        try {
            // A response whose success is false is reported as 401 with no message. A missing
            // success key throws and lands in the catch, and so does an exception from onSuccess,
            // so a throwing callback can receive onError after onSuccess.
            response = (JSONObject) future.get();
            if (response.getBoolean(SUCCESS_KEY)) {
                stateChangeListener.onSuccess(response);
                DebugLog.log("ServerCalls.validateAPIKey.Success");
            } else {
                stateChangeListener.onError(401, null);
                DebugLog.log("ServerCalls.validateAPIKey.Failure(401)");
            }
            DeviceUtils.log("<<<>>> response " + response);
        } catch (Exception e2) {
            try {
                DeviceUtils.log("<<<>>> response " + response);
                // The future wraps the request failure, so the cause is tried as an
                // HttpRequestError with a network response. A different cause, no cause, or no
                // network response fails the cast or the field access and falls through to -1.
                HttpRequestError error1 = (HttpRequestError) e2.getCause();
                stateChangeListener.onError(error1.networkResponse.statusCode, null);
                DebugLog.log("ServerCalls.validateAPIKey.Failure Code=" + error1.networkResponse.statusCode);
            } catch (Exception e) {
                stateChangeListener.onError(-1, null);
                DebugLog.log("ServerCalls.validateAPIKey.Failure(-1)");
            }
        }
    }

    /**
     * Like every log method below, this catches all exceptions, including the NullPointerException
     * from a null argument, so logging never throws to the caller and a failed build just skips
     * the event.
     */
    public void logBatteryLevel(BatteryStats batteryStats) {
        try {
            String url = ApiUrls.getBatteryLevelUrl();
            JSONObject params = new JSONObject();
            params.put("battery_level_at_start", batteryStats.levelAtStart);
            params.put("battery_level_at_end", batteryStats.levelAtEnd);
            params.put("battery_level_check_interval", batteryStats.levelCheckInterval);
            params.put("battery_level_recharged_in_interval", batteryStats.isRechargedInInterval);
            params.put("battery_capacity", batteryStats.batteryCapacity);
            params.put("battery_health", batteryStats.batteryHealth);
            params.put("battery_technology", batteryStats.batteryTechnology);
            params.put("tragga_running", batteryStats.isTrackerRunning);
            params.put("event", "battery_level");
            postEvent(url, params, "event");
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Both the vacated and the parking coordinates come from the one location passed in, and the
     * event goes under the "parking" root key.
     */
    public void logVacated(Location location, long timeInMillis, String modeOfTransport) {
        try {
            String endpoint = ApiUrls.getVacatedUrl();
            JSONObject params = new JSONObject();
            params.put("vacated_latitude", String.valueOf(location.getLatitude()));
            params.put("vacated_longitude", String.valueOf(location.getLongitude()));
            params.put("parking_latitude", String.valueOf(location.getLatitude()));
            params.put("parking_longitude", String.valueOf(location.getLongitude()));
            params.put("parking_gps_accuracy", String.valueOf(location.getAccuracy()));
            params.put("event", "vacated");
            params.put("mode_of_transport", modeOfTransport);
            postEvent(endpoint, params, "parking");
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * info carries the enum constant's name, and both times pass through
     * DeviceUtils.formatTimestamp before being sent as vacated_at and parked_at.
     */
    public void logVacatedParkingCanceled(TripValidator.TripResult tripResult, Location vacatedLocation, Location parkingLocation, long vacatedTime, long parkingTime) {
        try {
            String endpoint = ApiUrls.getVacatedParkingCanceledUrl();
            JSONObject params = new JSONObject();
            params.put("info", tripResult.name());
            params.put("event", "vacated_parking_canceled");
            params.put("vacated_latitude", String.valueOf(vacatedLocation.getLatitude()));
            params.put("vacated_longitude", String.valueOf(vacatedLocation.getLongitude()));
            params.put("parking_latitude", String.valueOf(parkingLocation.getLatitude()));
            params.put("parking_longitude", String.valueOf(parkingLocation.getLongitude()));
            params.put("parking_gps_accuracy", String.valueOf(parkingLocation.getAccuracy()));
            params.put("vacated_at", DeviceUtils.formatTimestamp(vacatedTime));
            params.put("parked_at", DeviceUtils.formatTimestamp(parkingTime));
            postEvent(endpoint, params, "event");
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Runs logException on an AsyncTask's background thread; the error paths of
     * sendTransportModeRequest use this form.
     */
    public void logExceptionAsync(final String exceptionName, final String info) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                logException(exceptionName, info);
                return null;
            }
        }.execute();
    }

    public void logException(String exceptionName, String info) {
        try {
            String endpoint = ApiUrls.getExceptionUrl();
            JSONObject params = new JSONObject();
            params.put("exception_name", exceptionName);
            params.put("info", info);
            params.put("event", "exception");
            postEvent(endpoint, params, "event");
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Posts under the "parking" root key with both locations, both timestamps and the transport
     * mode; only the parked location's accuracy is sent.
     */
    public void logParked(Location vacateLocation, Location parkedLocation, long vacatedTimeInMillis, long parkedTimeInMillis, String modeOfTransport) {
        try {
            String endpoint = ApiUrls.getParkedUrl();
            JSONObject params = new JSONObject();
            params.put("event", "parked");
            params.put("vacated_latitude", String.valueOf(vacateLocation.getLatitude()));
            params.put("vacated_longitude", String.valueOf(vacateLocation.getLongitude()));
            params.put("parking_latitude", String.valueOf(parkedLocation.getLatitude()));
            params.put("parking_longitude", String.valueOf(parkedLocation.getLongitude()));
            params.put("parking_gps_accuracy", String.valueOf(parkedLocation.getAccuracy()));
            params.put("vacated_at", DeviceUtils.formatTimestamp(vacatedTimeInMillis));
            params.put("parked_at", DeviceUtils.formatTimestamp(parkedTimeInMillis));
            params.put("mode_of_transport", modeOfTransport);
            postEvent(endpoint, params, "parking");
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Only the vacated coordinates are sent, under the "parking" root key.
     */
    public void logSearching(Location vacateLocation, Location parkingLocation) {
        try {
            String endpoint = ApiUrls.getSearchingUrl();
            JSONObject params = new JSONObject();
            params.put("event", "searching");
            params.put("vacated_latitude", "" + vacateLocation.getLatitude());
            params.put("vacated_longitude", "" + vacateLocation.getLongitude());
            postEvent(endpoint, params, "parking");
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
    /**
     * Sends only the event name; postEvent adds the remaining fields.
     */
    public void logSonyStaminaMode(){
        try
        {
            String endpoint = ApiUrls.getSonyStaminaModeUrl();
            JSONObject params = new JSONObject();
            params.put("event", "Sony-stamina-mode-detected-on");
            postEvent(endpoint, params, "event");
        }
        catch (Exception e){
            DebugLog.logException(e);
        }
    }

    /**
     * Fire-and-forget POST: params is changed in place and then wrapped under rootKey, e.g.
     * {"parking": {...}}. Both success and failure record the last server call time.
     */
    private void postEvent(final String endpoint, final JSONObject params, String rootKey) throws JSONException {
        DeviceUtils.log("Url:" + endpoint);

        try {
            // The user's last known location is added only when one exists. Any failure while
            // reading it is swallowed, so the event is still sent without user coordinates.
            Location location = ValterexLocationManager.getLastLocation();
            if (location != null) {
                params.put("user_latitude", String.valueOf(location.getLatitude()));
                params.put("user_longitude", String.valueOf(location.getLongitude()));
                params.put("user_gps_accuracy", String.valueOf(location.getAccuracy()));
            }
        } catch (Exception e) {
        }

        // These are put after the caller's fields, so a caller key with the same name is replaced;
        // the device fields from addDeviceParams are added last in the same way.
        params.put("auto_detected", "true");
        params.put("client_event_created_at", DeviceUtils.formatTimestamp(System.currentTimeMillis()));
        addDeviceParams(params);

        // For logException this gives {"event": {"exception_name": ..., "info": ..., "event":
        // "exception", ...}}.
        final JSONObject asJson = new JSONObject();
        asJson.put(rootKey, params);

        DebugLog.log("Params = " + asJson.toString());

        // Both callbacks read the event name back from params for their log lines; if the event
        // key is missing, the throw is caught by that callback's own catch.
        JsonApiRequest volleyRequest = new JsonApiRequest(Request.Method.POST, endpoint, asJson, new ResponseCallbacks.SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    AppState.saveLastServerCallTime(context, System.currentTimeMillis());
                    DebugLog.log("ServerCalls-" + params.get("event") + "-log_call_success, " + System.currentTimeMillis());
                    DeviceUtils.log("response:" + response);
                } catch (Exception e2) {
                    DebugLog.logException(e2);
                }
            }
        }, new ResponseCallbacks.FailureListener() {
            @Override
            public void onFailure(HttpRequestError error) {
                try {
                    AppState.saveLastServerCallTime(context, System.currentTimeMillis());
                    DebugLog.log("ServerCalls-" + params.get("event") + "-log_call_error, " + System.currentTimeMillis());
                    DeviceUtils.log("error:" + error.networkResponse);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthHeaderException {
                return buildAuthHeaders();
            }
        };
        volleyRequest.setRetryPolicy(createRetryPolicy());
        requestQueue.add(volleyRequest);
    }

    /**
     * Sends sensor features for a server transport-mode prediction, blocks until the reply
     * arrives, and then reports through the callback. The body is
     * {"transport_mode_prediction_request": {...}} holding time_series_uuid, trip_uuid,
     * device_data, configuration and sensor_time_series_features.
     */
    public void sendTransportModeRequest(JSONObject features, ApiKeyCallback callback) {
        JSONObject requestParams = new JSONObject();
        try {
            DeviceUtils.log("STMP,SENDING SERVER CALL.");
            String deviceId = DeviceUtils.getDeviceId(context);
            // Both ids end with the device id: time_series_uuid is "<current millis>_<device id>"
            // and trip_uuid is "<trip id>_<device id>".
            requestParams.put("time_series_uuid", System.currentTimeMillis() + "_" + deviceId);
            requestParams.put("trip_uuid", AppState.getInstance().getTripId() + "_" + deviceId);
            DebugLog.logDetail("trip_uuid = " + AppState.getInstance().getTripId() + "_" + deviceId);

            //device data
            JSONObject deviceData = new JSONObject();
            // Here the device fields go into their own device_data object, not beside the request
            // fields as in postEvent.
            addDeviceParams(deviceData);
            requestParams.put("device_data", deviceData);

            //configuration
            SettingsStore s = SettingsStore.getInstance(context);
            // Echoes the stored sensor settings, using defaults when a setting is absent.
            // Recording length and interval delay default to 120 and 300 seconds. Each enabled
            // flag is sent as 1 or 0, and defaults to false, so 0. Each frequency defaults to
            // 10000 and passes through DeviceUtils.toSamplingRate.
            JSONObject configuration = new JSONObject();
            configuration.put("server_transport_mode_prediction_recording_length_seconds", s.getInt("server_transport_mode_prediction_recording_length_seconds", 120));
            configuration.put("server_transport_mode_prediction_interval_delay_seconds", s.getInt("server_transport_mode_prediction_interval_delay_seconds", 300));
            configuration.put("server_transport_mode_prediction_rotation_enabled", s.getBoolean("server_transport_mode_prediction_rotation_enabled", false) ? 1 : 0);
            configuration.put("server_transport_mode_prediction_acceleration_enabled", s.getBoolean("server_transport_mode_prediction_acceleration_enabled", false) ? 1 : 0);
            configuration.put("server_transport_mode_prediction_rotation_vector_enabled", s.getBoolean("server_transport_mode_prediction_rotation_vector_enabled", false) ? 1 : 0);
            configuration.put("server_transport_mode_prediction_game_rotation_vector_enabled", s.getBoolean("server_transport_mode_prediction_game_rotation_vector_enabled", false) ? 1 : 0);
            configuration.put("server_transport_mode_prediction_geomagnetic_rotation_vector_enabled", s.getBoolean("server_transport_mode_prediction_geomagnetic_rotation_vector_enabled", false) ? 1 : 0);
            configuration.put("server_transport_mode_prediction_pressure_enabled", s.getBoolean("server_transport_mode_prediction_pressure_enabled", false) ? 1 : 0);
            configuration.put("server_transport_mode_prediction_azimuth_pitch_roll_enabled", s.getBoolean("server_transport_mode_prediction_azimuth_pitch_roll_enabled", false) ? 1 : 0);
            configuration.put("server_transport_mode_prediction_acceleration_frequency", DeviceUtils.toSamplingRate(s.getInt("server_transport_mode_prediction_acceleration_frequency", 10000)));
            configuration.put("server_transport_mode_prediction_rotation_frequency", DeviceUtils.toSamplingRate(s.getInt("server_transport_mode_prediction_rotation_frequency", 10000)));
            configuration.put("server_transport_mode_prediction_rotation_vector_frequency", DeviceUtils.toSamplingRate(s.getInt("server_transport_mode_prediction_rotation_vector_frequency", 10000)));
            configuration.put("server_transport_mode_prediction_geomagnetic_rotation_vector_frequency", DeviceUtils.toSamplingRate(s.getInt("server_transport_mode_prediction_geomagnetic_rotation_vector_frequency", 10000)));
            configuration.put("server_transport_mode_prediction_game_rotation_vector_frequency", DeviceUtils.toSamplingRate(s.getInt("server_transport_mode_prediction_game_rotation_vector_frequency", 10000)));
            configuration.put("server_transport_mode_prediction_azimuth_pitch_roll_frequency", DeviceUtils.toSamplingRate(s.getInt("server_transport_mode_prediction_azimuth_pitch_roll_frequency", 10000)));
            configuration.put("server_transport_mode_prediction_pressure_frequency", DeviceUtils.toSamplingRate(s.getInt("server_transport_mode_prediction_pressure_frequency", 10000)));

            requestParams.put("configuration", configuration);

            requestParams.put("sensor_time_series_features", features);

            JSONObject topObject = new JSONObject();
            topObject.put("transport_mode_prediction_request", requestParams);

            String endpoint = ApiUrls.getTransportModePredictionUrl();
            DeviceUtils.log("Url:" + endpoint);

            // Serialized once so its length can be logged; this string is what the request
            // carries.
            String params = topObject.toString();
            DebugLog.logDetail("Sending Call, Params length = " + params.length());

            BlockingRequestFuture future = BlockingRequestFuture.newFuture();
            JsonApiRequest volleyRequest = new JsonApiRequest(Request.Method.POST, endpoint, params, future, future) {

                @Override
                public Map<String, String> getHeaders() throws AuthHeaderException {
                    return buildAuthHeaders();
                }
            };
            volleyRequest.setRetryPolicy(new BackoffRetryPolicy(0, -1, 1.0F));
            requestQueue.add(volleyRequest);
            DebugLog.logDetail("Before STMP Call");
            // Blocks the calling thread until the queued request succeeds or fails; a failure
            // comes out of get as an exception and goes to the catch below.
            JSONObject response = (JSONObject) future.get();
            DebugLog.logDetail("After STMP Call Success Response");
            callback.onSuccess(response);
            DeviceUtils.log("<<<>>> response STMP:" + response);

        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; it is
            // reported as code -2 with the message "OutOfMemoryError".
            logExceptionAsync("OutOfMemoryError", "STMP");
            callback.onError(-2, "OutOfMemoryError");
            DebugLog.log("OutOfMemoryError Error!");
            e.printStackTrace();
        } catch (Exception e) {
            // The message has the form "<exception class> - <message>", for example "JSONException
            // - <message>". The code stays -1 unless the cause is an HttpRequestError with a
            // network response, in which case its status code is used.
            String errorMsg = e.getClass().getSimpleName();

            try {
                errorMsg += " - " + e.getMessage();
            }catch (Exception e3){ }

            int errorCode = -1;
            try {
                HttpRequestError httpError = (HttpRequestError) e.getCause();
                errorCode = httpError.networkResponse.statusCode;
            }catch (Exception e2){ }

            // Besides the callback, each failure is also posted as an exception event from a
            // background task, tagged "STMP".
            logExceptionAsync(e.getClass().getSimpleName(), "STMP");
            callback.onError(errorCode, errorMsg);
            DebugLog.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Both values are nested in an object under info, and the first is sent as a string.
     */
    public void logAppRecreated(long timeSinceLastSeen, String lastSeenActivity) {
        try {
            String endpoint = ApiUrls.getAppRecreatedUrl();
            JSONObject info = new JSONObject();
            info.put("seconds_since_last_active", String.valueOf(timeSinceLastSeen));
            info.put("last_seen_activity", lastSeenActivity);

            JSONObject params = new JSONObject();
            params.put("info", info);
            params.put("event", "app_recreated");
            postEvent(endpoint, params, "event");
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
