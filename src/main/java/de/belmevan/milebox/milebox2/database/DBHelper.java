/*
 * Creates and versions the SQLite database named track, which holds a tracks table and a
 * tracks_details table whose track_table_id column carries the _id of its tracks row.
 */
package de.belmevan.milebox.milebox2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.belmevan.milebox.milebox2.constants.MBConstants;

public class DBHelper extends SQLiteOpenHelper implements MBConstants {


    /**
     * Every measurement is stored as TEXT, so callers pass and read numbers as strings.
     */
    private final String SQL_CREATE_TABLE_TRACK_DETAILS = "CREATE TABLE IF NOT EXISTS tracks_details"
            + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, track_table_id INTEGER, acceleration TEXT"
            + ", latitude TEXT, longitude TEXT, accuracy TEXT, speed TEXT, registered_at TEXT );";

    private final String SQL_CREATE_TABLE_TRACKS = "CREATE TABLE IF NOT EXISTS tracks"
            + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, started_et TEXT, finish_type INTEGER, finished_et TEXT );";

    public DBHelper(Context context) {
        super(context, "track", null, DataBase.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_TRACKS);
        db.execSQL(SQL_CREATE_TABLE_TRACK_DETAILS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only empties both tables; the existing table definitions are kept as they
        // are.
        db.delete("tracks", null, null);
        db.delete("tracks_details", null, null);
    }
}
