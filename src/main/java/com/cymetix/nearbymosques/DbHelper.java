package com.cymetix.nearbymosques;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the favourite places, one row per place in the Favorite table.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper creates or opens this file in the app's private database directory.
     */
    private static final String DATABASE_NAME = "nearbymosques.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when this number is higher than the one stored on the
     * device.
     */
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, so an installed app never runs this SQL
     * again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // latitude is REAL so that "latitude = ?" with the text of a Double matches the stored value.
        db.execSQL("CREATE TABLE Favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, address1 TEXT, "
                + "district TEXT, latitude REAL, longitude REAL, TotalSearchResultsNumber TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
