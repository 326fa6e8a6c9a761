/*
 * Checks StatusActivity in its two modes. Reached through the register screen's two links, it
 * shows the page title, loads the description string as a URL in the WebView and hides the plain
 * text view. Opened with extras whose flags are false, it shows the description as text and hides
 * the WebView. Its close button finishes the page.
 */
package de.belmevan.milebox.milebox2.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import de.belmevan.milebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The text page: the register screen's terms/privacy links open it as a web page; extras show text. */
@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    @Test
    public void theRegisterScreensLinksOpenTheTermsAndThePrivacyPages() {
        // The register screen is built only to read the link spans on its terms TextView.
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView terms = register.findViewById(R.id.register_terms);
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        // Exactly two links, terms first and privacy second, in the same order as the rows of
        // pages.
        assertEquals(2, links.length);
        // Each row pairs the expected title with the string the page must load as its URL.
        int[][] pages = {{R.string.about_terms_and_condition, R.string.about_terms_and_condition_desc},
                {R.string.about_privacy_policy, R.string.about_privacy_policy_desc}};
        for (int i = 0; i < 2; i++) {
            // Clicking a span starts nothing here; the shadow records the intent it tried to
            // start.
            links[i].onClick(terms);
            Intent link = shadowOf(register).getNextStartedActivity();
            // The link's intent names no component, so it is resolved through the package manager;
            // getting StatusActivity depends on the manifest's intent filter.
            assertEquals(StatusActivity.class.getName(),
                    register.getPackageManager().resolveActivity(link, 0).activityInfo.name);
            // The resolved intent is fed unchanged to StatusActivity, as the system would deliver
            // it.
            Activity page = Robolectric.buildActivity(StatusActivity.class, link).setup().get();
            assertEquals(page.getString(pages[i][0]), ((TextView) page.findViewById(R.id.status_title)).getText().toString());
            WebView web = page.findViewById(R.id.status_desc_web);
            assertEquals(View.VISIBLE, web.getVisibility());
            // The WebView's last loaded URL equals the description string, so the page loads that
            // resource string itself.
            assertEquals(page.getString(pages[i][1]), shadowOf(web).getLastLoadedUrl());
            assertEquals(View.GONE, page.findViewById(R.id.status_desc).getVisibility());
        }
    }

    @Test
    public void aTextPageShowsItsTitleAndTextAndCloses() {
        // With both flags false, the page uses the text view rather than the WebView.
        Intent info = new Intent().putExtra("title", "Security index").putExtra("description", "How <b>safely</b> you drive.")
                .putExtra("ishtml", false).putExtra("isURL", false);
        Activity page = Robolectric.buildActivity(StatusActivity.class, info).setup().get();
        assertEquals("Security index", ((TextView) page.findViewById(R.id.status_title)).getText().toString());
        // The bold tags do not appear in the shown text, only the words between them.
        assertEquals("How safely you drive.", ((TextView) page.findViewById(R.id.status_desc)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.status_desc_web).getVisibility());
        page.findViewById(R.id.status_close).performClick();
        assertTrue(page.isFinishing());
    }
}
