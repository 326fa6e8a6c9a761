/*
 * Robolectric tests for the trip history screen, with location on and a logged-in user. Trips are
 * recorded through AppTestSupport.driveTrip before the screen opens, and open() waits until the
 * asynchronous load shows either month rows or the no-rides message. The main test goes down one
 * level at a time: it clicks a month to load its trips, then clicks a trip to show its details. It
 * then hands over to TripDetailsActivityTest to check the route and info pages.
 */
package de.belmevan.milebox.milebox2.activites;

import static de.belmevan.milebox.milebox2.AppTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Trip history: months with trips, a month's trips newest first, a trip's details, its route and info pages. */
@RunWith(RobolectricTestRunner.class)
public class MyRidesActivityTest {

    /**
     * Unlike the other screen tests, this rule also turns location on.
     */
    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning().withLocationOn().loggedInAs("Anna", "anna@mail.example");

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Joins date, distance and points with single spaces, giving strings such as "03.05 10:00
     * 4.9km 20 points".
     */
    private static String row(View trip) {
        return text(trip, R.id.sub_date_text_view) + " " + text(trip, R.id.sub_km_text_view) + " " + text(trip, R.id.sub_points_text_view);
    }

    /**
     * Waits for either outcome, because a user with trips gets month rows and one without gets the
     * message; waiting for only one would hang in the other test.
     */
    private static Activity open() {
        Activity rides = Robolectric.buildActivity(MyRidesActivity.class).setup().get();
        await(() -> ((ViewGroup) rides.findViewById(R.id.my_rides_top_level_layout)).getChildCount() > 0
                || rides.findViewById(R.id.my_rides_no_rides_available).getVisibility() == View.VISIBLE);
        return rides;
    }

    @Test
    public void showsTheMonthsThenTheTripsThenATripsDetailsRouteAndInfo() throws Exception {
        AppTestSupport.driveTrip("trip-a", "2016-05-03 10:00:00", 99); // 4.9 km by day
        AppTestSupport.driveTrip("trip-b", "2016-05-20 08:00:00", 20); // under a km
        AppTestSupport.driveTrip("trip-c", "2016-06-12 22:30:00", 99);
        Activity rides = open();
        ViewGroup months = rides.findViewById(R.id.my_rides_top_level_layout);
        // Three trips in May and June give two month rows, with the newest month first.
        assertEquals(2, months.getChildCount());
        assertEquals("June 2016", text(months.getChildAt(0), R.id.parent_month_text_view));
        assertEquals("May 2016", text(months.getChildAt(1), R.id.parent_month_text_view));

        // Clicking May expands it and loads its trips into its parent_childes group, which the
        // next lines wait for.
        months.getChildAt(1).performClick();
        ViewGroup trips = months.getChildAt(1).findViewById(R.id.parent_childes);
        await(() -> trips.getChildCount() == 2);
        // Within a month the newest trip comes first, so 20.05 precedes 03.05; the 0.9 km trip
        // earns 0 points.
        assertEquals("20.05 08:00 0.9km 0 points", row(trips.getChildAt(0)));
        assertEquals("03.05 10:00 4.9km 20 points", row(trips.getChildAt(1)));

        View trip = trips.getChildAt(1);
        // Clicking a trip fills its sub_childes group with one details view and makes it visible.
        trip.performClick();
        View details = ((ViewGroup) trip.findViewById(R.id.sub_childes)).getChildAt(0);
        assertEquals(View.VISIBLE, trip.findViewById(R.id.sub_childes).getVisibility());
        assertEquals("4.9 km", text(details, R.id.trip_details_distance));
        assertEquals("20", text(details, R.id.trip_details_info_total_point));
        assertEquals("100%", text(details, R.id.trip_details_security_index_value_text_view));
        assertEquals("Start: 10:00", text(details, R.id.trip_details_start));
        assertEquals("End: 10:03", text(details, R.id.trip_details_end));
        // Checks the route and info pages for trip-a, starting from this details view.
        TripDetailsActivityTest.assertRouteAndInfoOpen(rides, details, "trip-a");

        // a trip under 2 km shows no points breakdown
        trips.getChildAt(0).performClick();
        View small = ((ViewGroup) trips.getChildAt(0).findViewById(R.id.sub_childes)).getChildAt(0);
        assertEquals(View.VISIBLE, small.findViewById(R.id.trip_details_no_trip_layout).getVisibility());
        assertEquals(View.GONE, small.findViewById(R.id.trip_details_points_layout).getVisibility());
    }

    @Test
    public void aUserWithoutTripsIsToldSo() {
        // No trips are driven here, so the empty message shows and the month list is hidden.
        Activity rides = open();
        assertEquals(View.VISIBLE, rides.findViewById(R.id.my_rides_no_rides_available).getVisibility());
        assertEquals(View.GONE, rides.findViewById(R.id.my_rides_top_level_layout).getVisibility());
    }
}
