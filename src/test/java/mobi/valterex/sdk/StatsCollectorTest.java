/*
 * Tests that StatsCollector.toJson summarises each key's samples as max, min and mean, and that
 * StatsCollector.matches accepts a summary built from the same samples in a different order but
 * rejects one built from different samples.
 */
package mobi.valterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatsCollectorTest {

    /**
     * Adds the given values under "speed", then one null under "gyro", so "gyro" is a key with no
     * samples and a sample_count of 0.
     */
    private static StatsCollector collect(double... speeds) {
        StatsCollector collector = new StatsCollector();
        for (double speed : speeds) {
            collector.addValue("speed", speed);
        }
        collector.addValue("gyro", null);
        return collector;
    }

    @Test
    public void summarisesEachKeyAndMatchesTheModelItWasBuiltFrom() throws Exception {
        JSONObject model = collect(3, 1, 2).toJson();
        JSONObject speed = model.getJSONObject("speed");
        assertEquals(3, speed.getDouble("max"), 0);
        assertEquals(1, speed.getDouble("min"), 0);
        assertEquals(2, speed.getDouble("mean"), 1e-9);
        assertEquals(0, model.getJSONObject("gyro").getInt("sample_count"));

        ArrayList<String> keys = new ArrayList<>(Arrays.asList("time", "speed", "gyro"));
        // The samples 1, 2, 3 are the samples 3, 1, 2 in another order, so the summaries match.
        // Changing 3 to 4 raises the max to 4 and the mean to 7/3, so the summaries differ.
        assertTrue(StatsCollector.matches(model, collect(1, 2, 3).toJson(), keys));
        assertFalse(StatsCollector.matches(model, collect(1, 2, 4).toJson(), keys));
    }
}
