/*
 * Opens the app's SQLite database, creating it at version 1 on first use, and wraps it as a
 * greenDAO Database for callers.
 */
package de.bririlix.greendao.generated;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

/**
 * The handle of the app's database, written by hand in place of greenDAO's generated one.
 */
public class BroadcastDao {

    private final Database database;

    public BroadcastDao(Context context) {
        // Opening happens in the constructor, so building the handle creates the file and tables
        // if they do not exist yet.
        database = new StandardDatabase(new OpenHelper(context).getWritableDatabase());
    }

    public Database getDatabase() {
        return database;
    }

    private static final class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, "tvguide.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only when the database file is new; favorites are keyed by asset id,
            // tracked events by an autoincrement id.
            db.execSQL("CREATE TABLE favorites (asset_id TEXT PRIMARY KEY, channel_id TEXT, title TEXT, channel_name TEXT, "
                    + "time_start INTEGER NOT NULL, time_end INTEGER NOT NULL, type TEXT NOT NULL)");
            db.execSQL("CREATE TABLE tracked_events (id INTEGER PRIMARY KEY AUTOINCREMENT, asset_id TEXT NOT NULL, "
                    + "location TEXT NOT NULL, action TEXT NOT NULL, timestamp INTEGER NOT NULL, origin TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
