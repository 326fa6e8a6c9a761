/*
 * Walks from the insurance program screen into each screen it opens and checks what those screens
 * do. The call screen starts the dialer. The fast-quote screen keeps its cover spinner disabled
 * with a single entry and shows an info dialog only after a one-second delay. The savings plan
 * leads on to the current plan, which its close button finishes. The helper next chains these
 * steps: it clicks a button, checks the class of the started intent and builds that screen from
 * the intent, so a test can go several screens deep.
 */
package de.belmevan.milebox.milebox2.activites;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;

import de.belmevan.milebox.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The insurance program and the screens it opens: fast quote, call, savings plan. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceProgramActivityTest {

    @Test
    public void theProgramOpensTheCallScreenWhichOpensTheDialer() {
        InsuranceProgramActivity program = Robolectric.buildActivity(InsuranceProgramActivity.class).setup().get();
        Activity call = next(program, R.id.insurance_program_call_insurance_button, CallInsuranceActivity.class);
        call.findViewById(R.id.call_insurance_call_button).performClick();
        // Only the action is checked; ACTION_DIAL opens the dialer and places no call by itself.
        assertEquals(Intent.ACTION_DIAL, shadowOf(call).getNextStartedActivity().getAction());
    }

    @Test
    public void theFastQuoteIsLockedAndSaysItIsComing() {
        InsuranceProgramActivity program = Robolectric.buildActivity(InsuranceProgramActivity.class).setup().get();
        Activity quote = next(program, R.id.insurance_program_get_fast_quote_button, FastQuoteActivity.class);
        Spinner cover = (Spinner) quote.findViewById(R.id.fast_quote_insurance_cover_spinner);
        assertFalse(cover.isEnabled());
        // A single entry in a disabled spinner leaves the user no cover to choose.
        assertEquals(1, cover.getAdapter().getCount());
        // No dialog right after setup, which proves the warning is delayed.
        assertNull(ShadowDialog.getLatestDialog());
        // Advancing the main looper one second lets the delayed warning appear.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(quote.getString(R.string.insurance_program_info_text), warning.getContentView().getText().toString());
        quote.findViewById(R.id.fast_quote_close).performClick();
        assertTrue(quote.isFinishing());
    }

    @Test
    public void theSavingsPlanOpensTheCurrentPlan() {
        InsuranceProgramActivity program = Robolectric.buildActivity(InsuranceProgramActivity.class).setup().get();
        Activity plan = next(program, R.id.insurance_program_savings_plan_button, SavingsPlanActivity.class);
        Activity current = next(plan, R.id.savings_plan_active_savings_plane_button, CurrentSavingsPlanActivity.class);
        current.findViewById(R.id.current_savings_plan_close).performClick();
        assertTrue(current.isFinishing());
    }

    /** Clicks the button and opens the screen it started, which must be of the given class. */
    private static Activity next(Activity from, int button, Class<? extends Activity> expected) {
        from.findViewById(button).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees
        // only what this click started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the started intent keeps any extras the previous screen put into it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
