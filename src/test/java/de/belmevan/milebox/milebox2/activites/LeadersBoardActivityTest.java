/*
 * Checks the leaderboard against the test server. The first test registers two users and gives the
 * logged-in one a clean trip dated in the previous month. The monthly tab must then rank both at
 * 0% with the other user first, and the all-time tab must rank the trip's owner first at 100%. The
 * second test registers twelve users before the logged-in one, so that user is 13th. It expects
 * the footer row to show that rank while the list itself holds thirteen items.
 */
package de.belmevan.milebox.milebox2.activites;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The leaderboard: this month's and all-time ranking, the user's own row pinned below rank 11. */
@RunWith(RobolectricTestRunner.class)
public class LeadersBoardActivityTest {

    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning();

    @Test
    public void theMonthlyTabRanksThisMonthsTripsAndTheAllTimeTabAllTrips() throws Exception {
        AppTestSupport.register("Jonas", "jonas@mail.example", "secret1");
        AppTestSupport.registerAndLogIn("Lena", "lena@mail.example", "secret1");
        // The first of last month at ten o'clock is always before this month, so the trip counts
        // only toward the all-time ranking; LocalDate's toString gives the ISO year-month-day
        // form.
        String lastMonth = LocalDate.now().withDayOfMonth(1).minusMonths(1) + " 10:00:00";
        AppTestSupport.driveTrip("trip-of-lena", lastMonth, 100); // a clean trip: a security index of 100%
        LeadersBoardActivity board = Robolectric.buildActivity(LeadersBoardActivity.class).setup().get();
        RecyclerView list = ((UltimateRecyclerView) board.findViewById(R.id.leaders_board_ultimate_recycler_view)).mRecyclerView;
        AppTestSupport.await(() -> list.getChildCount() == 2);
        // With both users at 0% this month, the one registered first leads.
        assertRow(list.getChildAt(0), "1.", "Jonas", "0%");
        assertRow(list.getChildAt(1), "2.", "Lena", "0%");
        // With only two users the own row is already in the list, so the pinned footer stays
        // hidden.
        assertEquals(View.GONE, board.findViewById(R.id.leaders_board_footer_layout).getVisibility());

        // Keeps the monthly adapter so the wait below can tell when the all-time data has replaced
        // it.
        RecyclerView.Adapter monthly = list.getAdapter();
        board.findViewById(R.id.leaders_board_all_layout).performClick();
        // Both conditions are needed: the old adapter also has two children, so the count alone
        // would pass before the switch.
        AppTestSupport.await(() -> list.getAdapter() != monthly && list.getChildCount() == 2);
        // The visible triangle marks the selected tab.
        assertEquals(View.VISIBLE, board.findViewById(R.id.leaders_board_triangle_all_view).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.leaders_board_triangle_month_view).getVisibility());
        assertRow(list.getChildAt(0), "1.", "Lena", "100%");
        assertRow(list.getChildAt(1), "2.", "Jonas", "0%");
    }

    @Test
    public void aUserRankedBelowElevenSeesTheOwnRowPinned() {
        for (int i = 1; i <= 12; i++) {
            AppTestSupport.register("Driver" + i, "driver" + i + "@mail.example", "secret1");
        }
        AppTestSupport.registerAndLogIn("Mia", "mia@mail.example", "secret1");
        LeadersBoardActivity board = Robolectric.buildActivity(LeadersBoardActivity.class).setup().get();
        View footer = board.findViewById(R.id.leaders_board_footer_layout);
        // The footer is shown only once the ranking has loaded, so the test waits for it.
        AppTestSupport.await(() -> footer.getVisibility() == View.VISIBLE);
        assertEquals("13.", text(footer, R.id.leaders_board_item_pagination_text_view));
        // The footer shows a longer name than the one passed to register.
        assertEquals("Mia Brandt", text(footer, R.id.leaders_board_item_name_text_view));
        // Thirteen items: the twelve other drivers plus the user, all held in the adapter.
        assertEquals(13, ((UltimateRecyclerView) board.findViewById(R.id.leaders_board_ultimate_recycler_view)).mRecyclerView.getAdapter().getItemCount());
    }

    /**
     * Compares a row's rank, name and security index texts; the rank includes its trailing dot.
     */
    private static void assertRow(View row, String rank, String name, String securityIndex) {
        assertEquals(rank, text(row, R.id.leaders_board_item_pagination_text_view));
        assertEquals(name, text(row, R.id.leaders_board_item_name_text_view));
        assertEquals(securityIndex, text(row, R.id.leaders_board_item_security_index_value_text_view));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
