package mobi.valterex.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.ParkingHistory;
import mobi.valterex.sdk.detection.services.ValterexService;
import mobi.valterex.sdkserver.SdkServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * What the SDK's tests share: its server stand-in with the SDK pointed at it, a fresh SDK on a
 * device with the location permission, and driving ValterexService, its alarms and the requests
 * it sent.
 */
final class SdkTestSupport {

    private SdkTestSupport() {
    }

    static SdkServer startServer() throws Exception {
        // Port 0 lets SdkServer pick the port, so the base URL has to be read back from the
        // server.
        SdkServer server = SdkServer.start(0);
        // Set only once the server is running, so the property holds that server's base URL.
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    static void stopServer(SdkServer server) {
        // Cleared before stopping, so nothing run afterwards is pointed at a stopped server.
        System.clearProperty(ApiUrls.BASE_URL_PROPERTY);
        server.stop();
    }

    /** The test's application with the location permission granted and the SDK's state cleared. */
    static Application freshSdk() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The SDK's singletons outlive a test's application.
        SettingsStore.getInstance(app).clear();
        ParkingHistory.getInstance(app).getRecords().clear();
        ParkingStateMachine.getInstance().reset();
        AppState.getInstance().reset();
        return app;
    }

    /** Activity recognition reports the activity to ValterexService. */
    static void activity(int type, int confidence) {
        // The extra key is where ActivityRecognitionResult.extractResult looks for the result.
        send(new Intent().setAction("mobi.valterex.sdk.ACTION_ACTIVITY_RECOGNITION").putExtra(
                "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(type, confidence), System.currentTimeMillis(), SystemClock.elapsedRealtime())));
    }

    static void send(Intent intent) {
        // handleIntent runs the service's work on the test thread; idling the main looper then
        // runs what that work posted there, before the caller asserts.
        Robolectric.buildIntentService(ValterexService.class, intent).create().handleIntent();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The intent of the scheduled alarm with the action, or null.
     */
    static Intent alarm(String action) {
        ShadowAlarmManager.ScheduledAlarm found = scheduled(action);
        // The intent is taken from the alarm's PendingIntent, as the service would get it when the
        // alarm fired.
        return found == null ? null : shadowOf(found.operation).getSavedIntent();
    }

    static ShadowAlarmManager.ScheduledAlarm scheduled(String action) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Only the first alarm with the action in the shadow's list is returned.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * The body of the first request to the path among the server's requests from the index
     * seenRequests on (those since the test began, or the last check), waiting for it a little.
     */
    static JSONObject request(SdkServer server, int seenRequests, String path) throws Exception {
        // Up to 100 rounds of 50 ms, about 5 s, for a request sent from another thread; each round
        // also runs work posted to the main looper.
        for (int i = 0; i < 100; i++) {
            List<SdkServer.Request> requests = server.requests();
            // seenRequests must not exceed the number of requests, or subList throws.
            for (SdkServer.Request request : requests.subList(seenRequests, requests.size())) {
                if (request.path.equals(path)) {
                    return new JSONObject(request.body);
                }
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        fail("the server got no " + path);
        // Never reached, as fail throws; Java still needs the return.
        return null;
    }
}
