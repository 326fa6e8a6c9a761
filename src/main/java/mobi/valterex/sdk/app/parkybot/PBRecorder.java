/*
 * Tracks one recording session of parking-search metrics through a process-wide singleton.
 * startRecording arms the session and resets the shared SearchPredictor. The first parked event or
 * stopRecording then snapshots the predictor's start time, peek time and score into an
 * SDKEventMetrics, resets the predictor and hands the snapshot to the registered listener. A
 * logged flag limits the snapshot to once per session.
 */
package mobi.valterex.sdk.app.parkybot;

import android.content.Context;

import mobi.valterex.sdk.SearchPredictor;
import mobi.valterex.sdk.TrackerController;

public class PBRecorder {


    private boolean mIsRecordingEnabled;
    private PBRecorderInterface mRecorderInterface;
    private boolean mIsSdkEventMetricsLogged;

    private static PBRecorder mInstance = null;

    private PBRecorder() {
        mIsRecordingEnabled = false;
        mIsSdkEventMetricsLogged = false;
    }

    public static synchronized PBRecorder getInstance() {
        if (mInstance == null) {
            mInstance = new PBRecorder();
        }

        return mInstance;
    }

    public void resetTracker(Context context) {
        try {
            TrackerController.resetTracker(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startRecording() {
        mIsRecordingEnabled = true;
        // Clears the once-per-session guard so the next parked event or stop can log again.
        mIsSdkEventMetricsLogged = false;
        SearchPredictor.getInstance().reset();
    }

    public void stopRecording() {
        // Must run before the flag is cleared, because the metrics step returns early when
        // recording is disabled.
        onSDKParkedEventOrFinishedRecording();
        mIsRecordingEnabled = false;
    }

    public boolean isSdkEventMetricsLogged() {
        return mIsSdkEventMetricsLogged;
    }

    public void markSdkEventMetricsLogged() {
        mIsSdkEventMetricsLogged = true;
    }

    public boolean isRecordingEnabled() {
        return mIsRecordingEnabled;
    }

    public PBRecorderInterface getListener() {
        return mRecorderInterface;
    }

    public void setListener(PBRecorderInterface aListener) {
        mRecorderInterface = aListener;
    }

    public double getSearchPredictionValue() {
        return SearchPredictor.getInstance().getScore();
    }

    public static void onSDKParkedEventOrFinishedRecording() {
        PBRecorder pbRecorder = PBRecorder.getInstance();
        if (!pbRecorder.isRecordingEnabled() || pbRecorder.isSdkEventMetricsLogged()) return;
        // Marked before the metrics are built, so a second parked event or a later stop in the
        // same session returns early, even if the listener call below throws.
        pbRecorder.markSdkEventMetricsLogged();

        SDKEventMetrics eventMetrics = new SDKEventMetrics();

        SearchPredictor searchPredictor = SearchPredictor.getInstance();
        eventMetrics.finalSearchStartTime = searchPredictor.getSearchStartTime();
        eventMetrics.peekTime = searchPredictor.getPeekTime();
        eventMetrics.finalScore = searchPredictor.getScore();
        searchPredictor.reset();

        // Expects setListener to have been called before recording ends.
        pbRecorder.getListener().logSDKEventMetrics(eventMetrics);
    }

}
