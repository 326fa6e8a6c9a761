/*
 * A single Robolectric test for the settings screen's automatic start/stop switch, with no server
 * rule. Turning the switch off writes the settings_auto_start preference and turns off tracking in
 * the SDK's SettingsStore. Turning it on writes the preference and requests fine location, but
 * tracking stays off until the permission result is delivered. Only then does the SDK turn
 * tracking on and start its licence check service, while it still reports as unlicensed. The text
 * helper is shared from MeActivityTest.
 */
package de.belmevan.milebox.milebox2.activites;

import static de.belmevan.milebox.milebox2.activites.MeActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Switch;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

import mobi.valterex.sdk.SettingsStore;
import mobi.valterex.sdk.detection.services.ValterexComService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings: the automatic start/stop switch (its start stays behind the SDK's licence check) and the version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void theSwitchStopsTheTrackerAndOnAgainAsksForLocationThenForTheLicence() {
        Application app = RuntimeEnvironment.getApplication();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch auto = settings.findViewById(R.id.settings_auto_start_stop_switch);
        // The switch starts checked.
        assertTrue(auto.isChecked());
        assertEquals("Version: 2.0 (1)", text(settings, R.id.settings_version));

        auto.performClick();
        // The read uses true as its default, so false proves the off value was written.
        assertFalse(MGPrefsCacheManager.getInstance().getBooleanFromCashe("settings_auto_start", true));
        assertFalse(SettingsStore.getInstance(app).isTrackingOn());

        auto.performClick();
        // The default is false here, so true proves the on value was written.
        assertTrue(MGPrefsCacheManager.getInstance().getBooleanFromCashe("settings_auto_start", false));
        String[] asked = shadowOf(settings).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        // Turning the switch on alone does not start tracking, because location has not been
        // granted yet.
        assertFalse(SettingsStore.getInstance(app).isTrackingOn());

        // the user allows it: the SDK turns tracking on and asks its server for the licence
        shadowOf(app).grantPermissions(asked);
        // The result is delivered directly, with request code 101 and a grant for each permission
        // asked.
        settings.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(ValterexComService.class.getName(), check.getComponent().getClassName());
        assertEquals("mobi.valterex.sdk.ACTION_LICENSE_CHECK.", check.getAction());
        assertTrue(SettingsStore.getInstance(app).isTrackingOn());
        // The licence check has only been started, so the SDK is not yet licensed.
        assertFalse(SettingsStore.getInstance(app).isLicensed());
        // No toast is shown along the way.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
