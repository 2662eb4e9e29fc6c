package com.obvelin.milepost;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the "places" table, every place that can be chosen. open() must be called before any
 * query, since database stays null until then.
 */
public class PlacesDataSource {

    // Database fields
    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;
    private String[] allColumns = { SQLiteHelper.COLUMN_ID,
            SQLiteHelper.COLUMN_NAME, SQLiteHelper.COLUMN_LONGITUDE, SQLiteHelper.COLUMN_LATITUDE };

    public PlacesDataSource(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    public void open() throws SQLException {
        // Every query goes through this handle. close() closes it through the helper, so open() is
        // needed again before the next query.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Every place, in the order of their _id.
     */
    public List<Place> getAllPlaces() {
        return getPlaces(null, null);
    }

    /**
     * The places whose name holds the text, in any case.
     */
    public List<Place> getSomePlaces(String text) {
        // The text is bound as an argument, but % and _ in it still act as LIKE wildcards.
        // SQLite's LIKE ignores case only for ASCII letters by default.
        return getPlaces(SQLiteHelper.COLUMN_NAME + " LIKE ?", new String[] { "%" + text + "%" });
    }

    /**
     * The first place of that name; there must be one.
     */
    public Place getByName(String name) {
        // No match throws IndexOutOfBoundsException. Among rows sharing a name, the lowest _id
        // wins, because getPlaces sorts by _id.
        return getPlaces(SQLiteHelper.COLUMN_NAME + " = ?", new String[] { name }).get(0);
    }

    private List<Place> getPlaces(String selection, String[] selectionArgs) {
        List<Place> places = new ArrayList<>();

        Cursor cursor = database.query(SQLiteHelper.TABLE_PLACES,
                allColumns, selection, selectionArgs, null, null, SQLiteHelper.COLUMN_ID);

        // On an empty result moveToFirst fails and isAfterLast is already true, so the list comes
        // back empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            places.add(cursorToPlace(cursor));
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return places;
    }

    /**
     * Column indexes follow the order of allColumns: _id, name, longitude, latitude.
     */
    private Place cursorToPlace(Cursor cursor) {
        Place place = new Place();
        place.setId(cursor.getLong(0));
        place.setName(cursor.getString(1));
        place.setLongitude(cursor.getDouble(2));
        place.setLatitude(cursor.getDouble(3));
        return place;
    }
}
