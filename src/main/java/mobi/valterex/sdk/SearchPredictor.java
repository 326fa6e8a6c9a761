package mobi.valterex.sdk;

import android.location.Location;

/**
 * Scores how likely the driver is looking for a parking place, from the fixes taken while
 * searching: the score is the share of those fixes driven slower than 15 km/h.
 */
public class SearchPredictor {

    /**
     * Location speeds are in m/s: 15 km/h is about 4.17 m/s.
     */
    private static final float SEARCH_SPEED_MPS = 15 / 3.6F;

    private static SearchPredictor instance;

    private long searchStartTime;
    private long peekTime;
    private double score;
    private int fixes;
    private int slowFixes;

    public static synchronized SearchPredictor getInstance() {
        if (instance == null) {
            instance = new SearchPredictor();
        }
        return instance;
    }

    public synchronized void reset() {
        searchStartTime = 0;
        peekTime = 0;
        score = 0;
        fixes = 0;
        slowFixes = 0;
    }

    /**
     * The first fix starts the search; the peek time is the fix at which the score last rose.
     */
    public synchronized void onSearchLocation(Location location) {
        // reset() must run between searches, or the earlier search's start time stays.
        if (fixes == 0) {
            searchStartTime = location.getTime();
        }
        fixes++;
        // A fix without a speed reports 0 and so counts as slow.
        if (location.getSpeed() < SEARCH_SPEED_MPS) {
            slowFixes++;
        }
        // E.g. 2 slow fixes out of 3 give 0.67.
        double newScore = (double) slowFixes / fixes;
        // Only a strict rise moves the peek time; if the first fix is fast, the peek time stays 0.
        if (newScore > score) {
            peekTime = location.getTime();
        }
        score = newScore;
    }

    public synchronized double getScore() {
        return score;
    }

    public synchronized long getSearchStartTime() {
        return searchStartTime;
    }

    public synchronized long getPeekTime() {
        return peekTime;
    }
}
