/*
 * Stores location points for tracks in tracks_details and reads or deletes them per track. Each
 * point is one row tied to a tracks row by track_table_id. getTrackDetails reads a track's rows in
 * batches. deleteTrackDetailsBeforeTrackDetailsId removes rows up to a given _id, so a caller can
 * drop a batch it has finished with while newer rows stay. All methods use the one SQLiteDatabase
 * handed in by the first getInstance call, and the read and insert paths report progress through
 * MGUtils.sendEvent.
 */
package de.belmevan.milebox.milebox2.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import de.belmevan.milebox.milebox2.constants.MBConstants;
import de.belmevan.milebox.milebox2.constants.MBFirebaseTesting;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;
import de.belmevan.milebox.milebox2.models.TrackDetails;

import java.util.ArrayList;
import java.util.List;

public class DBTrackDetails implements MBConstants, MBFirebaseTesting {

    private final String LOG_TAG = "SqLite TRACK_DETAILS";
    private SQLiteDatabase mDB;

    //singleton
    private static DBTrackDetails instance = null;

    private DBTrackDetails()
    {
    }

    private DBTrackDetails(SQLiteDatabase sqLiteDatabase)
    {
        mDB = sqLiteDatabase;
    }

    /**
     * The handle is stored only when the singleton is first created; a later call with a different
     * handle still returns the instance bound to the first one.
     */
    public static DBTrackDetails getInstance(SQLiteDatabase sqLiteDatabase)
    {
        if(instance == null)
        {
            instance = new DBTrackDetails(sqLiteDatabase);
        }
        return instance;
    }

    // get track details
    public List<TrackDetails> getTrackDetails(long trackId,int limit)
    {
        Log.d(LOG_TAG, "get all track details  trackId: " + trackId);

        MGUtils.sendEvent(GET_TRACK_DETAILS_LOG1 + "=" + trackId);

        // The query has no ORDER BY, so rows come in whatever order SQLite returns them.
        Cursor c = mDB.query("tracks_details", null, "track_table_id = " + trackId, null,
                null, null, null, null);

        MGUtils.sendEvent(GET_TRACK_DETAILS_LOG2);

        if (c != null)
            try {
                MGUtils.sendEvent(GET_TRACK_DETAILS_LOG3);

                if (c.moveToFirst()) {

                    MGUtils.sendEvent(GET_TRACK_DETAILS_LOG4 + "==" + c.getCount());

                    // counter is checked after the row is added, so up to limit plus one rows come
                    // back: with limit 2 the rows at counter 0, 1 and 2 are added and 3 are
                    // returned. A negative limit never matches, so then all rows are returned.
                    int counter = 0;

                    List<TrackDetails> trackDetailses = new ArrayList<>();
                    do {
                        TrackDetails trackDetail = new TrackDetails();
                        trackDetail.setAcceleration(c.getString(c.getColumnIndex("acceleration")));
                        trackDetail.setLat(c.getString(c.getColumnIndex("latitude")));
                        trackDetail.setLng(c.getString(c.getColumnIndex("longitude")));
                        trackDetail.setReg_at(c.getString(c.getColumnIndex("registered_at")));
                        trackDetail.setSpeed(c.getString(c.getColumnIndex("speed")));
                        trackDetail.setAccuracy(c.getString(c.getColumnIndex("accuracy")));
                        trackDetail.setId(c.getString(c.getColumnIndex("_id")));

                        trackDetailses.add(trackDetail);
                        if (counter == limit){
                            MGUtils.sendEvent(GET_TRACK_DETAILS_LOG6 + "==" + trackDetailses.size());

                            MGUtils.sendEvent(GET_TRACK_DETAILS_LOG5);

                            return trackDetailses;
                        }

                        counter++;
                    } while (c.moveToNext());

                    MGUtils.sendEvent(GET_TRACK_DETAILS_LOG6 + "==" + trackDetailses.size());

                    MGUtils.sendEvent(GET_TRACK_DETAILS_LOG5);

                    return trackDetailses;
                }
            }
            finally {
                // The finally block closes the cursor and sends LOG7 on every exit, including the
                // early return inside the loop.
                MGUtils.sendEvent(GET_TRACK_DETAILS_LOG7);
                c.close();
            }
        // null, not an empty list, is returned when the cursor is null or the track has no rows.
        return null;
    }

    // add track detail
    public void addTrackDetail(long trackId, String pSpeed, String pReg_at, String pAcceleration, String pLat, String pLng, String pAccuracy) {
        // Ids of 0 or below are skipped without an insert, which includes the -1 that
        // DBTracks.addTrack returns from a failed insert.
        if(trackId > 0)
        {
            Log.d(LOG_TAG, "add track details  speed: " + pSpeed + " pReg_at: " + pReg_at + " pAcceleration: " + pAcceleration + " pLat: " +
                    pLat + " pLng: " + pLng + " pAccuracy: " + pAccuracy);

            MGUtils.sendEvent(POINT_ADDED_TO_DB + "==>> speed=" + pSpeed + ",,,==> lat=" +
                    pLat + ",,,==> lng=" + pLng);

            ContentValues cv = new ContentValues();
            cv.put("acceleration", pAcceleration);
            cv.put("track_table_id", trackId);
            cv.put("latitude", pLat);
            cv.put("longitude", pLng);
            cv.put("registered_at", pReg_at);
            cv.put("speed", pSpeed);
            cv.put("accuracy", pAccuracy);

            // insert returns the new row id, or -1 on error, and this method returns nothing
            // either way.
            mDB.insert("tracks_details", null, cv);


            cv.clear();
        }
    }

    // delete track details by trackId
    public void deleteTrackDetails(long trackId) {
        Log.d(LOG_TAG, "deleteTrackDetails  trackId: " + trackId);
        SQLiteStatement statement = mDB.compileStatement("DELETE FROM tracks_details WHERE track_table_id = " + trackId);
        statement.executeUpdateDelete();
        statement.close();
    }

    // delete track details of trackId up to and including latestSelectedRowId
    public void deleteTrackDetailsBeforeTrackDetailsId(long trackId, long latestSelectedRowId) {
        Log.d(LOG_TAG, "deleteTrackDetailsBeforeTrackDetailsId  trackId: " + trackId);
        // Removes rows of this track whose _id is at most latestSelectedRowId: with rows 5, 6 and
        // 7 and a value of 6, rows 5 and 6 go and 7 stays.
        SQLiteStatement statement = mDB.compileStatement("DELETE FROM tracks_details WHERE track_table_id = " + trackId + " AND _id <= " + latestSelectedRowId);
        statement.executeUpdateDelete();
        statement.close();
    }

    // delete all track details
    public void deleteAllTrackDetails()
    {
        Log.d(LOG_TAG, "delete all track details");
        mDB.delete("tracks_details", null, null);
    }

}
