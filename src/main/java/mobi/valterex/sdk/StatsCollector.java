/*
 * Collects named samples of doubles and turns each one into a JSON object of summary statistics,
 * keyed by statistic label. Callers use addValue per key and then toJson, which sorts each sample
 * and rebuilds the json field through putStat. matches compares two such JSON objects statistic by
 * statistic within EPSILON.
 */
package mobi.valterex.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsCollector {

    /**
     * A match requires each actual statistic to lie strictly within plus or minus 1e-7 of the
     * model value.
     */
    public static final double EPSILON = 1E-7;
    HashMap<String, SampleStats> statsByKey;
    /**
     * Sets which statistics toJson writes and matches compares.
     */
    private static SummaryStat[] STATS = new SummaryStat[] {SummaryStat.MAX, SummaryStat.MIN, SummaryStat.MEAN, SummaryStat.PERCENTILE_25, SummaryStat.PERCENTILE_75, SummaryStat.PERCENTILE_50, SummaryStat.MEDIAN, SummaryStat.SAMPLE_COUNT};

    private JSONObject json;

    public StatsCollector() {
        statsByKey = new HashMap<String, SampleStats>();
    }

    StatsCollector(ArrayList<String> keys) {
        // Only sizes the map; no keys are inserted in advance.
        statsByKey = new HashMap<String, SampleStats>(keys.size());

    }

    public void addValue(String key, Double value) {
        // The key is created even for a null value. addValue("speed", null) alone yields
        // sample_count 0 and null for every other statistic.
        if (!statsByKey.containsKey(key)) {
            statsByKey.put(key, new SampleStats());
        }
        if (value != null) {
            statsByKey.get(key).add(value);
        }
    }

    public synchronized JSONObject toJson() {
        // A new object is built on each call, so an object returned earlier is not changed later.
        json = new JSONObject();
        for (Map.Entry<String, SampleStats> entry : statsByKey.entrySet()) {
            SampleStats stats = entry.getValue();
            stats.sort();

            for (SummaryStat stat: STATS) {
                putStat(entry.getKey(), stat, stats.getStat(stat));
            }
        }
        return json;
    }

    private synchronized void putStat(String key, SummaryStat summaryStat, Double value) {
        // Reads the per-key object already in json, so the successive statistics for one key
        // collect in a single object.
        JSONObject statJson = json.optJSONObject(key);
        if (statJson == null)
            statJson = new JSONObject();

        try {
            statJson.put(summaryStat.getLabel(), value == null ? JSONObject.NULL : value);
            json.put(key, statJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private synchronized double getStat(String key, SummaryStat summaryStat) {
        JSONObject inner = json.optJSONObject(key);
        // Returns NaN when either the key or the label is missing.
        if (inner == null)
            return Double.NaN;
        else
            return inner.optDouble(summaryStat.getLabel(), Double.NaN);
    }


    /**
     * Responsible for deciding if sample matches the model.
     * */
    public static boolean matches(JSONObject model, JSONObject actual, ArrayList<String> statsKeys) {

        for (String key : statsKeys) {
            // "time" keys are never compared, and a key missing on either side is skipped. An
            // empty key list returns true.
            if (key.equals("time"))
                continue;

            JSONObject actualStats = actual.optJSONObject(key);
            JSONObject modelStats = model.optJSONObject(key);

            if (actualStats == null || modelStats == null)
                continue;


            for (SummaryStat stat: STATS) {
                Double actualStat = actualStats.optDouble(stat.getLabel());
                Double modelStat = modelStats.optDouble(stat.getLabel());

                // Double.equals treats NaN as equal to NaN, so statistics missing from the model
                // are skipped. A missing actual statistic gives NaN, which fails the range check.
                if (modelStat.equals(Double.NaN))
                    continue;

                // A model max of 5.0 matches an actual 5.00000005 but not 5.001.
                if (!(actualStat > (modelStat - EPSILON) && actualStat < (modelStats.optDouble(stat.getLabel()) + EPSILON)))
                    return false;

            }
        }

        return true;
    }
}
