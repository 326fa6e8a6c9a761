/*
 * Callback that receives the metrics snapshot taken once per recording session.
 */
package mobi.valterex.sdk.app.parkybot;

public interface PBRecorderInterface {

    public void logSDKEventMetrics(SDKEventMetrics eventMetrics);
}
