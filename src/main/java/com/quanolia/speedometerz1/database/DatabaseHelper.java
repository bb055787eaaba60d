/*
 * Creates and opens the local SQLite file that holds one routes table. Each route row keeps a
 * name, start and end times, a distance, a maximum speed and its points as JSON text. Any version
 * change drops the table and creates it again.
 */
package com.quanolia.speedometerz1.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which deletes every stored route.
     */
    private static final int VERSION = 1;

    /**
     * route_points holds the flat latitude and longitude JSON array text that RouteDataSource
     * parses.
     */
    private final String CREATE_TABLE_ROUTES =
            "CREATE TABLE IF NOT EXISTS routes " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, start_time INTEGER, end_time INTEGER, " +
                    "distance REAL, route_points TEXT, max_speed REAL ); ";

    public DatabaseHelper(Context context) {
        super(context, "main.sqlite", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_ROUTES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Blind upgrade, all routes from previous version will be destroyed
        db.execSQL("DROP TABLE IF EXISTS routes");
        // Uses the same CREATE statement as a fresh install, so the new table is empty.
        onCreate(db);
    }
}
