/*
 * Builds a TripDetailsActivity from a Stats parsed out of a server-shaped JSON answer and checks
 * how the screen formats that trip. Only the distance varies between tests. At 4.2 km the points,
 * seven point rows and formatted figures show; at 1.5 km a no-trip layout replaces the points.
 * assertRouteAndInfoOpen is static and package-visible. It takes the hosting screen and the view
 * holding the details, so it works for any screen in this package that contains those views.
 */
package de.belmevan.milebox.milebox2.activites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.managers.TrackManager;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.models.Stats;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A trip's details as the server calculated them, and the way on to its route and the info pages. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailsActivityTest {

    /** Stats as GET track_stat/track/{uid} hands them to the main screen. */
    private static Activity open(double km) throws Exception {
        // Traced against the assertions: top_speed 25 shows as 90.0 km/h (25 × 3.6), duration 3725
        // s as 01:02:05, safety_factor 0.75 as 75%, total_earned_points 17 as +17, and started_at
        // cut to minutes; km is spliced in as a bare JSON number.
        JSONObject answer = new JSONObject("{\"code\":0,\"data\":{\"track_stat\":{\"track_uid\":\"trip-9\",\"track_distance\":" + km
                + ",\"speed\":3,\"max_speed\":4,\"acceleration\":2,\"max_acceleration\":4,\"breaking\":4,\"max_breaking\":4,"
                + "\"distance\":4,\"max_distance\":4,\"day_night\":4,\"max_day_night\":4,\"road\":0,\"max_road\":0,\"weather\":0,"
                + "\"max_weather\":0,\"insurance_boost\":0,\"total_earned_points\":17,\"safety_factor\":0.75,\"duration\":3725,"
                + "\"top_speed\":25,\"average_speed\":20,\"started_at\":\"2016-05-03 10:00:00\",\"finished_at\":\"2016-05-03 11:02:05\"}}}");
        // The parser walks data, then track_stat, and maps that object onto Stats.
        Stats stats = MGJsonParser.parseJsonObject(answer, "data", "track_stat", Stats.class);
        return Robolectric.buildActivity(TripDetailsActivity.class, new Intent().putExtra("stats", stats)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTripsPointsAndOpensItsRoute() throws Exception {
        // Set before opening: no running trip, and a last trip id equal to the stats' track_uid.
        TrackManager.getInstance().setTrackID(null);
        TrackManager.getInstance().setLastTrackID("trip-9");
        Activity details = open(4.2);
        assertEquals("+17", text(details, R.id.total_label2));
        assertEquals("4.2 km", text(details, R.id.trip_details_distance));
        assertEquals("90.0 km/h", text(details, R.id.trip_details_max_speed));
        assertEquals("01:02:05", text(details, R.id.trip_details_clock));
        assertEquals("Start: 2016-05-03 10:00", text(details, R.id.trip_details_start));
        assertEquals("75%", text(details, R.id.trip_details_security_index_value_text_view));
        ViewGroup rows = (ViewGroup) details.findViewById(R.id.trip_details_points_layout);
        // Seven point rows; the first row's number is the safety factor as a percentage.
        assertEquals(7, rows.getChildCount());
        assertEquals("75%", ((TextView) rows.getChildAt(0).findViewById(R.id.trip_details_point_number)).getText().toString());

        // Here the details views live in the activity's own window, so its decor view is the root
        // passed in.
        assertRouteAndInfoOpen(details, details.getWindow().getDecorView(), "trip-9");
    }

    /** The trip details' route button opens the trip's map, its first info button the security index page. */
    static void assertRouteAndInfoOpen(Activity screen, View details, String trackUid) {
        details.findViewById(R.id.trip_details_show_on_route_button).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        // The route button starts MapsActivity with the trip's uid under the track_uid extra.
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(trackUid, map.getStringExtra("track_uid"));
        details.findViewById(R.id.trip_info1).performClick();
        // The first info button opens a text page; only its title extra is checked.
        assertEquals(screen.getString(R.string.status_title_security_index), shadowOf(screen).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void aTripUnderTwoKilometresIsShownWithoutPoints() throws Exception {
        // 1.5 km is under the 2 km threshold, yet the distance is still shown.
        Activity details = open(1.5);
        assertEquals(View.VISIBLE, details.findViewById(R.id.trip_details_no_trip_layout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.trip_details_points_layout).getVisibility());
        assertEquals("1.5 km", text(details, R.id.trip_details_distance));
    }
}
