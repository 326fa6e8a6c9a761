/*
 * Opens one writable connection to the track database and hands that same handle to the DBTracks
 * and DBTrackDetails singletons. The private constructor opens the database, so the first
 * getInstance call does the opening and later calls return the stored instance.
 */
package de.belmevan.milebox.milebox2.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.belmevan.milebox.milebox2.MBApplication;

public class DBProvider {

    private final String LOG_TAG = "SqLite DBProvider";
    private DBHelper mDBHelper;
    private SQLiteDatabase mDB;

    //singleton
    private static DBProvider instance = null;

    private DBProvider()
    {
        this.open();
    }

    public static DBProvider getInstance()
    {
        if(instance == null)
        {
            instance = new DBProvider();
        }
        return instance;
    }

    private void open() {
        try
        {
            // An existing handle that is still open is kept; a new helper and handle are made only
            // when there is none or it was closed.
            if(mDB != null)
            {
                if(!mDB.isOpen()) {
                    mDBHelper = new DBHelper(MBApplication.getAppContext());
                    mDB = mDBHelper.getWritableDatabase();
                }
            }
            else
            {
                mDBHelper = new DBHelper(MBApplication.getAppContext());
                mDB = mDBHelper.getWritableDatabase();
            }
        }
        catch (SQLException e)
        {
            // On failure mDB keeps its previous value, null on the first open, and the getters
            // below pass that value on.
            Log.d(LOG_TAG, "SQLException on opening database " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void close() {
        if (mDBHelper!=null) mDBHelper.close();
    }

    public DBTracks getDBTracks()
    {
        // DBTracks keeps the handle from its first getInstance call, so a handle passed here later
        // is not stored.
        return DBTracks.getInstance(mDB);
    }

    public DBTrackDetails getDBTrackDetails()
    {
        return DBTrackDetails.getInstance(mDB);
    }

    public void clearTables() {
        DBTracks.getInstance(mDB).deleteAllTracks();
        DBTrackDetails.getInstance(mDB).deleteAllTrackDetails();
    }

    public SQLiteDatabase getDatabase()
    {
        return mDB;
    }


    @Override
    public void finalize() throws Throwable {
        this.close();
        super.finalize();
    }
}
