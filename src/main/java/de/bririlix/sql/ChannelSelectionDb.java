/*
 * SQLite helper for one table that maps channel ids to positions, kept as a single instance for
 * the whole process. open must be called before any query, since every method uses the db field
 * that open sets and close clears. All methods synchronize on the instance. insertChannel replaces
 * by id, and the reads return ids in position order.
 */
package de.bririlix.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's selection of channels: channel ids with their positions.
 */
public final class ChannelSelectionDb extends SQLiteOpenHelper {

    private static final String TABLE = "selected_channels";
    private static final String COLUMN_ID = "channel_id";
    private static final String COLUMN_POSITION = "position";

    private static ChannelSelectionDb sInstance;

    private SQLiteDatabase db;

    private ChannelSelectionDb(Context context) {
        super(context, "channel_selection.db", null, 1);
    }

    public static synchronized ChannelSelectionDb getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context, so the singleton never holds on to an activity.
            sInstance = new ChannelSelectionDb(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The id is the primary key, so each channel has one row. Positions carry no unique
        // constraint.
        database.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " TEXT PRIMARY KEY, "
                + COLUMN_POSITION + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public synchronized boolean isOpen() {
        return db != null && db.isOpen();
    }

    public synchronized void open() {
        db = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // super.close closes the database that open obtained. Clearing db makes isOpen report
        // false until open is called again.
        super.close();
        db = null;
    }

    public synchronized boolean isEmpty() {
        return DatabaseUtils.queryNumEntries(db, TABLE) == 0;
    }

    /**
     * Stores the channel at the position, or moves it there when it is stored already.
     */
    public synchronized void insertChannel(String id, int position) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_POSITION, position);
        // CONFLICT_REPLACE removes the row with the same id and inserts the new one, which is how
        // a stored channel moves.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void removeChannel(String id) {
        db.delete(TABLE, COLUMN_ID + " = ?", new String[]{id});
    }

    /**
     * The ids ordered by position.
     */
    public synchronized List<String> getChannelIds() {
        // Keeps the map's iteration order, which is the position order of the query.
        return new ArrayList<>(getChannelIdsWithPosition().values());
    }

    /**
     * The ids by position, in the order of the positions.
     */
    public synchronized Map<Integer, String> getChannelIdsWithPosition() {
        Map<Integer, String> ids = new LinkedHashMap<>();
        // Asks for position, then id, to match the indexes 0 and 1 read below. The cursor closes
        // when the try block ends.
        try (Cursor cursor = db.query(TABLE, new String[]{COLUMN_POSITION, COLUMN_ID}, null, null, null, null,
                COLUMN_POSITION)) {
            while (cursor.moveToNext()) {
                // If two rows share a position, the later one overwrites the earlier in the map,
                // so only one of them is returned.
                ids.put(cursor.getInt(0), cursor.getString(1));
            }
        }
        return ids;
    }
}
