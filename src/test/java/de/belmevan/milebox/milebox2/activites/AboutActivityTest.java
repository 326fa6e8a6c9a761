/*
 * Checks, under Robolectric, that each row of the about screen starts the right next screen. The
 * tutorial row starts the tutorial with a flag asking it to finish. The five page rows each start
 * the status screen with a web address in its description extra, marked as a URL and not as HTML.
 * One test clicks every row in turn and reads each started intent from the activity's shadow
 * before the next click.
 */
package de.belmevan.milebox.milebox2.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import de.belmevan.milebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About: the tutorial again, and the app's pages (about, terms, privacy, imprint, licences) as web pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void opensTheTutorialToComeBackAndEachPageAsAWebPage() {
        // setup() runs create, start and resume, so the rows are laid out and clickable before the
        // first click.
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_tutorial_layout).performClick();
        Intent tutorial = shadowOf(about).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The default of false makes this pass only if the extra is present and set to true.
        assertTrue(tutorial.getBooleanExtra("tutorial_is_need_to_finish", false));

        // rows and pages are parallel arrays: index i pairs a row id with the last path segment of
        // its address, so their order must stay aligned.
        int[] rows = {R.id.about_about_this_app_layout, R.id.about_about_terms_condition_layout, R.id.about_privacy_policy_layout,
                R.id.about_imprint_layout, R.id.about_licence_layout};
        String[] pages = {"about", "terms", "privacy", "imprint", "licences"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(StatusActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("https://milebox.example/" + pages[i], page.getStringExtra("description"));
            assertTrue(page.getBooleanExtra("isURL", false));
            // The default of true makes this fail if the extra is missing, so it proves the extra
            // is set to false.
            assertFalse(page.getBooleanExtra("ishtml", true));
        }
    }
}
