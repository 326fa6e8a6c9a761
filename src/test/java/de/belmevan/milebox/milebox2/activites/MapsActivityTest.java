/*
 * Robolectric tests of the map screen for a finished trip. A trip is written to the local store
 * and uploaded through TrackSender to the test server, then MapsActivity is opened with its uid.
 * The drawing calls are read back from log entries under the "GoogleMap" tag instead of a rendered
 * map, and are compared as one string. A trip the server does not know, and one it holds with no
 * points, must both produce the no-points toast and no drawing at all.
 */
package de.belmevan.milebox.milebox2.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.Utils.TrackSender;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.database.DBProvider;
import de.belmevan.milebox.milebox2.database.TrackStoreTest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The route of an uploaded trip, drawn from the polyline the server encodes. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning();

    @Before
    public void setUp() throws Exception {
        TrackStoreTest.resetStore();
        AppTestSupport.registerAndLogIn("Anna", "anna" + System.nanoTime() + "@mail.example", "secret1");
    }

    /** What the map was asked to draw, coordinates rounded to the polyline's 1e-5 degrees. */
    private static List<String> drawn() {
        // Each log message is one drawing call. Every decimal in it is rounded half-up to five
        // places and stripped of trailing zeros, so 52.510000001 becomes 52.51 and 20.0 becomes
        // 20.
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap")) {
            calls.add(Pattern.compile("\\d+\\.\\d+").matcher(item.msg).replaceAll(
                    m -> new BigDecimal(m.group()).setScale(5, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()));
        }
        return calls;
    }

    private static void openMap(String trackUid) {
        Robolectric.buildActivity(MapsActivity.class, new Intent().putExtra("track_uid", trackUid)).setup();
    }

    @Test
    public void drawsTheUploadedRouteWithStartAndEndMarkers() {
        // The local track id links the point rows to this trip.
        long id = DBProvider.getInstance().getDBTracks().addTrack("trip-map", "2016-05-03 10:00:00", "");
        String[][] route = {{"52.5", "13.4"}, {"52.51", "13.41"}, {"52.52", "13.405"}};
        for (int i = 0; i < route.length; i++) {
            DBProvider.getInstance().getDBTrackDetails().addTrackDetail(id, "10.0", "2016-05-03 10:00:0" + i, "0.0", route[i][0], route[i][1], "8.0");
        }
        DBProvider.getInstance().getDBTracks().updateTrackFinishAtAndFinishType("2016-05-03 10:00:05", id, true);
        // Uploads every finished trip in the store; the empty store awaited below means this one
        // has reached the server.
        TrackSender.getInstance().sendTrack(null);
        AppTestSupport.await(() -> DBProvider.getInstance().getDBTracks().getFirstTrack() == null);

        openMap("trip-map");
        // Four calls in all: one polyline, two markers and one camera move.
        AppTestSupport.await(() -> drawn().size() == 4);
        // The route's first point gets the driving_end drawable and its last gets pin_map. Both
        // ids are printed in hex, as the logged icon descriptor shows them.
        String start = Integer.toHexString(R.drawable.driving_end), end = Integer.toHexString(R.drawable.pin_map);
        // The bounds take the minimum and maximum of each coordinate, so the northeast longitude
        // 13.41 comes from the middle point, not the end.
        assertEquals("[addPolyline PolylineOptions{points=[lat/lng: (52.5,13.4), lat/lng: (52.51,13.41), lat/lng: (52.52,13.405)], width=20, color=#"
                + Integer.toHexString(RuntimeEnvironment.getApplication().getColor(R.color.speedometer_green)) + "}, "
                + "addMarker MarkerOptions{position=lat/lng: (52.5,13.4), icon=BitmapDescriptor{resource=0x" + start + "}}, "
                + "addMarker MarkerOptions{position=lat/lng: (52.52,13.405), icon=BitmapDescriptor{resource=0x" + end + "}}, "
                + "animateCamera CameraUpdate{bounds=LatLngBounds{southwest=lat/lng: (52.5,13.4), northeast=lat/lng: (52.52,13.41)}, padding=100}]",
                drawn().toString());
    }

    @Test
    public void aTripTheServerDoesNotKnowOrWithNoPointsShowsNoRoute() throws Exception {
        // a trip stopped at once: the server has it with no points
        JSONObject track = new JSONObject().put("uid", "trip-empty").put("started_at", "2016-05-03 10:00:00").put("finished_at", "2016-05-03 10:00:00");
        JSONObject batch = new JSONObject().put("track", track).put("track_points", new JSONArray());
        // Posts the empty trip straight to the point endpoint; code 0 means the server accepted
        // it.
        assertEquals(0, AppTestSupport.answerTo(listener -> MBNetworking._makePostRequest(Utils.getRequestUrl("point"), batch, true, listener)).getInt("code"));
        for (String uid : new String[]{"trip-unknown", "trip-empty"}) {
            // Reset so the await below waits for this screen's toast, not one left by the previous
            // uid.
            ShadowToast.reset();
            openMap(uid);
            AppTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_points), ShadowToast.getTextOfLatestToast());
            assertTrue(drawn().isEmpty());
        }
    }
}
