/*
 * Pages through TutorialActivity with its next button and checks the last page's state and the way
 * out. The final click starts StartActivity and writes the "is_tutorial_showed" flag that the
 * splash reads. Opened with the "tutorial_is_need_to_finish" extra, skip only finishes: nothing
 * starts and the flag stays unset.
 */
package de.belmevan.milebox.milebox2.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The four-page tutorial: paging to the end opens the start screen; from About it only closes. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void nextThroughFourPagesThenTheStartScreen() {
        // No extras: the first-run path.
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Pager child 0 holds the first page, which carries the welcome title.
        assertEquals(tutorial.getString(R.string.tutorial1_welcome),
                ((TextView) pager.getChildAt(0).findViewById(R.id.tutorial_title)).getText().toString());
        // Three clicks move from page 0 to page 3, so after each click the current item equals the
        // loop counter.
        for (int page = 1; page <= 3; page++) {
            tutorial.findViewById(R.id.tutorial_next_button).performClick();
            assertEquals(page, pager.getCurrentItem());
            // The indicator row stays at four children, the page count, on every step.
            assertEquals(4, ((LinearLayout) tutorial.findViewById(R.id.tutorial_pager_layout)).getChildCount());
        }
        // On the last page skip is INVISIBLE, keeping its space, and next shows tutorial_next2 in
        // upper case.
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.tutorial_skip_text).getVisibility());
        assertEquals(tutorial.getString(R.string.tutorial_next2).toUpperCase(),
                ((TextView) tutorial.findViewById(R.id.tutorial_next_button)).getText().toString());
        // Reaching the last page starts nothing; only the following click does.
        assertNull(shadowOf(tutorial).getNextStartedActivity());

        tutorial.findViewById(R.id.tutorial_next_button).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        // The default is false, so reading true proves the flag was written.
        assertTrue(MGPrefsCacheManager.getInstance().getBooleanFromCashe("is_tutorial_showed", false));
    }

    @Test
    public void skipFromAboutClosesWithoutMarkingTheTutorialSeen() {
        Intent fromAbout = new Intent().putExtra("tutorial_is_need_to_finish", true);
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, fromAbout).setup().get();
        tutorial.findViewById(R.id.tutorial_skip_text).performClick();
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        // Reading the false default back shows the flag was never written on this path.
        assertFalse(MGPrefsCacheManager.getInstance().getBooleanFromCashe("is_tutorial_showed", false));
    }
}
