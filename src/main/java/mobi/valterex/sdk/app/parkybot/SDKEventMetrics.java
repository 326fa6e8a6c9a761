/*
 * Plain holder for the predictor's search start time, peek time and final score.
 */
package mobi.valterex.sdk.app.parkybot;

public class SDKEventMetrics {

    public long finalSearchStartTime;
    public long peekTime;
    public double finalScore;
}
