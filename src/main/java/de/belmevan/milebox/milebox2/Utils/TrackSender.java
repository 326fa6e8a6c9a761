/*
 * Uploads locally stored track points to the server one batch per call. sendTrack takes the first
 * stored track, sendDataToServer reads at most SEND_DATA_ROW_LIMIT of its detail rows, builds a
 * request with "track" metadata and a "track_points" array, and sendRequest posts it to the
 * "point" endpoint. On success the sent detail rows are deleted, and the track row itself is also
 * deleted once a finished track's final batch has gone out. On failure a per-track error counter,
 * kept in the singleton across calls, decides when the whole track is discarded.
 */
package de.belmevan.milebox.milebox2.Utils;

import android.text.TextUtils;
import android.util.Log;

import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.constants.MBConstants;
import de.belmevan.milebox.milebox2.database.DBProvider;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.listeners.IMBTrackListener;
import de.belmevan.milebox.milebox2.managers.UserManager;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;
import de.belmevan.milebox.milebox2.models.Track;
import de.belmevan.milebox.milebox2.models.TrackDetails;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackSender {

    private static TrackSender instance;

    /**
     * Lazily created singleton; the error counter and remembered track id live on this instance,
     * so callers must go through it for the failure limit to apply across calls.
     */
    public static TrackSender getInstance() {
        if (instance == null) {
            instance = new TrackSender();
        }
        return instance;
    }

    /**
     * When the database has no track, nothing is sent and the listener gets no callback.
     */
    public void sendTrack(final IMBTrackListener listener) {
        Track track = DBProvider.getInstance().getDBTracks().getFirstTrack();
        if (track != null) {
            MGUtils.sendEvent("TrackSender track is not null");
            sendDataToServer(track, listener);
        }
    }

    /**
     * Removes only the track row, and only for a finished track (non-empty finished_at); its
     * detail rows are expected to be gone already through deleteSelectedData.
     */
    private void deleteDataFromTable(Track track) {
        if (track.getFinished_at().length() > 0) {
            DBProvider.getInstance().getDBTracks().deleteTrack(track.getTrack_table_id());
            MGUtils.sendEvent("deleted synched data from local db");
        }
    }

    /**
     * Drops the track together with all of its detail rows. Used when repeated failures give up on
     * a track, and when a finished track has no detail rows left.
     */
    private void deleteDataFromTable(long trackId) {
        DBProvider.getInstance().getDBTracks().deleteTrack(trackId);
        DBProvider.getInstance().getDBTrackDetails().deleteTrackDetails(trackId);
        MGUtils.sendEvent("deleted synched data from local db");
    }

    /**
     * Clears the track's detail rows relative to latestSelectedRowId, which is the id of the last
     * point included in the request, so the next batch continues after them.
     */
    private void deleteSelectedData(long trackId, long latestSelectedRowId) {
        DBProvider.getInstance().getDBTrackDetails().deleteTrackDetailsBeforeTrackDetailsId(trackId, latestSelectedRowId);
    }


    /**
     * The track argument is non-null only for the final batch of a finished track; partial batches
     * pass null so the track row survives for later calls.
     */
    private void sendRequest(final JSONObject jsonObject, final long trackId, final long latestSelectedRowId, final Track track, final IMBTrackListener listener) {

        System.out.println("---------****json****----------" + jsonObject.toString());

        MBNetworking._makePostRequest(Utils.getRequestUrl("point"), jsonObject, true, new IMBListener() {
            @Override
            public void onComplete(int statusCode, JSONObject response) {
                // A successful upload clears the failure count, but mTrackId is kept, so later
                // failures for the same track keep counting from zero.
                mErrorCount = 0;
                System.out.println("---------****response****----------" + response);
                MGUtils.sendEvent("Points synced with server");
                deleteSelectedData(trackId, latestSelectedRowId);
                if (track != null) {
                    deleteDataFromTable(track);
                }
                if (listener != null) {
                    listener.onTrackComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorMessage) {

                MGUtils.sendEvent("Points not synced with server. it will do again later" + "statuscode==" + statusCode + "errorMessage=" + errorMessage);
                // The track table id is passed here, so failures are counted per stored track.
                checkErrorsCount(trackId);

                if (listener != null) {
                    listener.onTrackFailed();
                }
            }
        });
    }

    private int mErrorCount = 0;

    private long mTrackId = 0;

    /**
     * The first failure for a new id only records that id and resets the count. Each later failure
     * for the same id increments it. With a limit of 3, the fourth consecutive failure of a track
     * deletes it and then resets both fields. A failure for a different id restarts the count.
     */
    private void checkErrorsCount(long trackId) {
        mErrorCount++;
        if (trackId == mTrackId) {
            if (mErrorCount >= MBConstants.DEFAULT_VALUE.ERROR_SEND_COUNT) {
                deleteDataFromTable(trackId);
                mErrorCount = 0;
                mTrackId = 0;
            }
        } else {
            mErrorCount = 0;
            mTrackId = trackId;
        }
    }

    private void sendDataToServer(Track track, IMBTrackListener listener) {

        // The row limit caps the batch size. The branches below compare the number of rows read
        // against this same limit to tell whether more rows may remain.
        List<TrackDetails> trackDetailsList = DBProvider.getInstance().getDBTrackDetails().getTrackDetails(track.getTrack_table_id(), MBConstants.DataBase.SEND_DATA_ROW_LIMIT);

        MGUtils.sendEvent("Current track details ");
        if (trackDetailsList != null) {
            MGUtils.sendEvent("Current track details size is: =" + trackDetailsList.size() + "finished_at=" + track.getFinished_at().length());
            // An unfinished track is still being recorded, so only part of its rows is sent. With
            // a single row nothing is sent and the listener gets no callback.
            if (track.getFinished_at().length() == 0) {
                if (trackDetailsList.size() > 1) {
                    MGUtils.sendEvent("Points sending to the server right now1");
                    //send unfinished track here
                    //get last track details
                    //remember track details row id to delete it later
                    trackDetailsList.remove(trackDetailsList.size() - 1);
                    // A missing or empty row id ends the call silently, with no request and no
                    // listener callback.
                    if (trackDetailsList.get(trackDetailsList.size() - 1).getId() == null || TextUtils.isEmpty(trackDetailsList.get(trackDetailsList.size() - 1).getId())) {
                        return;
                    }
                    long latestSelectedRowId = Long.parseLong(trackDetailsList.get(trackDetailsList.size() - 1).getId());
                    JSONArray jsonTrackDetailsArray = new JSONArray();
                    JSONObject jsonTrackDetails;
                    // A point whose fields throw JSONException is skipped, because it is added to
                    // the array only after all of its puts succeed; the rest of the batch is still
                    // sent.
                    for (TrackDetails trackDetails : trackDetailsList) {
                        jsonTrackDetails = new JSONObject();
                        try {
                            jsonTrackDetails.put("speed", trackDetails.getSpeed());
                            jsonTrackDetails.put("registered_at", trackDetails.getReg_at());
                            jsonTrackDetails.put("acceleration", trackDetails.getAcceleration());
                            jsonTrackDetails.put("latitude", trackDetails.getLat());
                            jsonTrackDetails.put("longitude", trackDetails.getLng());
                            jsonTrackDetails.put("accuracy", trackDetails.getAccuracy());
                            jsonTrackDetailsArray.put(jsonTrackDetails);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    JSONObject jsonTrack = new JSONObject();
                    try {
                        jsonTrack.put("started_at", track.getStarted_at());
                        jsonTrack.put("uid", track.getUid());
                        // user_uid is included only when user data is available; otherwise the
                        // request carries just the track's own uid.
                        if (UserManager.getInstance().getUserData() != null) {
                            jsonTrack.put("user_uid", UserManager.getInstance().getUserData().getUid());
                        }
                        JSONObject jsonRequest = new JSONObject();
                        jsonRequest.put("track", jsonTrack);
                        jsonRequest.put("track_points", jsonTrackDetailsArray);
                        Log.d("receiver", "json = " + jsonRequest.toString());
                        sendRequest(jsonRequest, track.getTrack_table_id(), latestSelectedRowId, null, listener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (trackDetailsList.size() < MBConstants.DataBase.SEND_DATA_ROW_LIMIT) {
                    MGUtils.sendEvent("Points sending to the server right now2");
                //send finished track here
                //get last track details
                //remember track details row id to delete it later
                if (trackDetailsList.get(trackDetailsList.size() - 1).getId() == null || TextUtils.isEmpty(trackDetailsList.get(trackDetailsList.size() - 1).getId())) {
                    return;
                }
                long latestSelectedRowId = Long.parseLong(trackDetailsList.get(trackDetailsList.size() - 1).getId());
                JSONArray jsonTrackDetailsArray = new JSONArray();
                JSONObject jsonTrackDetails;
                for (TrackDetails trackDetails : trackDetailsList) {
                    jsonTrackDetails = new JSONObject();
                    try {
                        jsonTrackDetails.put("speed", trackDetails.getSpeed());
                        jsonTrackDetails.put("registered_at", trackDetails.getReg_at());
                        jsonTrackDetails.put("acceleration", trackDetails.getAcceleration());
                        jsonTrackDetails.put("latitude", trackDetails.getLat());
                        jsonTrackDetails.put("longitude", trackDetails.getLng());
                        jsonTrackDetails.put("accuracy", trackDetails.getAccuracy());
                        jsonTrackDetailsArray.put(jsonTrackDetails);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONObject jsonTrack = new JSONObject();
                try {
                    jsonTrack.put("finished_at", track.getFinished_at());
                    jsonTrack.put("finish_type", track.getFinish_type());
                    jsonTrack.put("started_at", track.getStarted_at());
                    jsonTrack.put("uid", track.getUid());
                    if (UserManager.getInstance().getUserData() != null) {
                        jsonTrack.put("user_uid", UserManager.getInstance().getUserData().getUid());
                    }
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put("track", jsonTrack);
                    jsonRequest.put("track_points", jsonTrackDetailsArray);
                    Log.d("receiver", "json = " + jsonRequest.toString());
                    sendRequest(jsonRequest, track.getTrack_table_id(), latestSelectedRowId, track, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (trackDetailsList.size() >= MBConstants.DataBase.SEND_DATA_ROW_LIMIT) {
                
                    MGUtils.sendEvent("Points sending to the server right now3");

                if (trackDetailsList.size() > 1) {
                    //send a chunk of a finished track here
                    //get last track details
                    //remember track details row id to delete it later
                    trackDetailsList.remove(trackDetailsList.size() - 1);
                    if (trackDetailsList.get(trackDetailsList.size() - 1).getId() == null || TextUtils.isEmpty(trackDetailsList.get(trackDetailsList.size() - 1).getId())) {
                        return;
                    }
                    long latestSelectedRowId = Long.parseLong(trackDetailsList.get(trackDetailsList.size() - 1).getId());
                    JSONArray jsonTrackDetailsArray = new JSONArray();
                    JSONObject jsonTrackDetails;
                    for (TrackDetails trackDetails : trackDetailsList) {
                        jsonTrackDetails = new JSONObject();
                        try {
                            jsonTrackDetails.put("speed", trackDetails.getSpeed());
                            jsonTrackDetails.put("registered_at", trackDetails.getReg_at());
                            jsonTrackDetails.put("acceleration", trackDetails.getAcceleration());
                            jsonTrackDetails.put("latitude", trackDetails.getLat());
                            jsonTrackDetails.put("longitude", trackDetails.getLng());
                            jsonTrackDetails.put("accuracy", trackDetails.getAccuracy());
                            jsonTrackDetailsArray.put(jsonTrackDetails);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    JSONObject jsonTrack = new JSONObject();
                    try {
                        // Substitutes an empty string for a null finished_at before putting it
                        // into the request.
                        jsonTrack.put("finished_at", track.getFinished_at() != null ? track.getFinished_at() : "");
                        jsonTrack.put("finish_type", track.getFinish_type());
                        jsonTrack.put("started_at", track.getStarted_at());
                        jsonTrack.put("uid", track.getUid());
                        if (UserManager.getInstance().getUserData() != null) {
                            jsonTrack.put("user_uid", UserManager.getInstance().getUserData().getUid());
                        }
                        JSONObject jsonRequest = new JSONObject();
                        jsonRequest.put("track", jsonTrack);
                        jsonRequest.put("track_points", jsonTrackDetailsArray);
                        Log.d("receiver", "json = " + jsonRequest.toString());
                        sendRequest(jsonRequest, track.getTrack_table_id(), latestSelectedRowId, null, listener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // A null detail list counts as a failed send. A finished track is then discarded
            // entirely with its details, while an unfinished one is kept for later calls.
            if (track.getFinished_at().length() > 0) {
                deleteDataFromTable(track.getTrack_table_id());
                MGUtils.sendEvent("deleted data by track table id " + track.getTrack_table_id());
            }
            if (listener != null) {
                listener.onTrackFailed();
            }
        }
    }
}
