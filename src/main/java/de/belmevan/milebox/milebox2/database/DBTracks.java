/*
 * Reads and writes the tracks table, one row per recorded track. addTrack inserts a row and
 * returns its _id, which DBTrackDetails uses as track_table_id for the track's points.
 * updateTrackFinishAtAndFinishType later writes the finish time and whether the stop was manual or
 * automatic. Like DBTrackDetails, it keeps the SQLiteDatabase from its first getInstance call for
 * all its queries.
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
import de.belmevan.milebox.milebox2.models.Track;

public class DBTracks implements MBConstants, MBFirebaseTesting {

    private final String LOG_TAG = "SqLite TRACKS";
    private SQLiteDatabase mDB;

    //singleton
    private static DBTracks instance = null;

    private DBTracks()
    {
    }

    private DBTracks(SQLiteDatabase sqLiteDatabase)
    {
        mDB = sqLiteDatabase;
    }


    public static DBTracks getInstance(SQLiteDatabase sqLiteDatabase)
    {
        if(instance == null)
        {
            instance = new DBTracks(sqLiteDatabase);
        }
        return instance;
    }


    // first track
    public Track getFirstTrack()
    {
        // With no ORDER BY this is the first row SQLite returns; null comes back when the table is
        // empty.
        Cursor c = mDB.query("tracks", null, null, null, null, null, null, null);

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    Track track = new Track();
                    track.setStarted_at(c.getString(c.getColumnIndex("started_et")));
                    track.setFinished_at(c.getString(c.getColumnIndex("finished_et")));
                    track.setUid(c.getString(c.getColumnIndex("uid")));
                    track.setTrack_table_id(c.getLong(c.getColumnIndex("_id")));
                    track.setFinish_type(c.getInt(c.getColumnIndex("finish_type")));
                    return track;
                }
            } finally {
                c.close();
            }
        }
        return null;
    }


    // get all tracks
    public Cursor getAllTracks()
    {
        // The cursor is returned open, so the caller must close it.
        Log.d(LOG_TAG, "get all tracks");
        return mDB.query("tracks", null, null, null, null, null, null, null);
    }

    // get all tracks trackId
    public Cursor getAllTracks(long trackId)
    {
        Log.d(LOG_TAG, "get all tracks trackId: " + trackId);
        // _id is the primary key, so this cursor holds at most one row.
        return mDB.query("tracks", null, "_id = " + trackId, null, null, null, null, null);
    }

    //add a track - return track id
    public long addTrack(String trackUId, String startedAt, String finishedAt) {
        long rowID = 0;
        Log.d(LOG_TAG, "add track trackUId: " + trackUId + " finishedAt: " + finishedAt + " startedAt: " + startedAt);
        ContentValues cv = new ContentValues();
        cv.put("uid", trackUId);
        cv.put("started_et", startedAt);
        cv.put("finished_et", finishedAt);
        // insert gives the new _id, starting at 1 for AUTOINCREMENT, or -1 on error; finish_type
        // is not set here and stays NULL until updateTrackFinishAtAndFinishType runs.
        rowID = mDB.insert("tracks", null, cv);
        cv.clear();
        return rowID;
    }




    //update finish at and fimish type
    public void updateTrackFinishAtAndFinishType(String finishAt, long trackTableId,boolean ismanualstop) {


        ContentValues cv = new ContentValues();
        cv.put("finished_et", finishAt);

        // A false ismanualstop stores DEFAULT_VALUE.AUTO_STOP and a true one stores
        // DEFAULT_VALUE.MANUAL_STOP.
        cv.put("finish_type", !ismanualstop ? DEFAULT_VALUE.AUTO_STOP : DEFAULT_VALUE.MANUAL_STOP);

        // updatedRows is the number of rows changed; 0 means no track has this id.
        int updatedRows=mDB.update("tracks", cv, "_id = " + trackTableId, null);
        Log.d(LOG_TAG, " update track is update: " + updatedRows);

        MGUtils.sendEvent(FINISHED_AT_UPDATED1+":==>"+finishAt +"==>"+updatedRows+"ismanualstop="+ismanualstop +"==>"+trackTableId);

    }


    // delete track by id
    public void deleteTrack(long trackId) {
        Log.d(LOG_TAG, "delete track trackId: " + trackId);
        // Only the tracks row is removed; its tracks_details rows are left until
        // DBTrackDetails.deleteTrackDetails is called with the same id.
        SQLiteStatement statement = mDB.compileStatement("DELETE FROM tracks WHERE _id = " + trackId );
        statement.executeUpdateDelete();
        statement.close();
    }

    // delete all tracks
    public void deleteAllTracks()
    {
        Log.d(LOG_TAG, "delete all tracks");
        // Clears every track; DBProvider.clearTables calls this before emptying tracks_details.
        mDB.delete("tracks", null, null);
    }
}
