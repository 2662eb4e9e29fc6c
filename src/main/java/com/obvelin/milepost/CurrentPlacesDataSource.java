/*
 * Stores and reads the user's chosen places through an SQLite database opened from SQLiteHelper.
 * The current-places table holds one row per choice, and each row points at a place id from the
 * places table. open must run before any query or write method, because it is the only code that
 * sets the database field. close closes the helper. createCurrentPlace and deletePlace change the
 * choices. isACurrentPlace and getAllCurrentPlaces read them. getCurrentPlaceData joins back to
 * the places table for the name and coordinates.
 */
package com.obvelin.milepost;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CurrentPlacesDataSource {

    // Database fields
    private SQLiteDatabase database;
    private final String TAG = "CurrentPlacesDataSource";
    private SQLiteHelper dbHelper;
    /**
     * The order is row id, then place id. cursorToCurrentPlace reads the columns by index 0 and 1,
     * so the two must stay in step.
     */
    private String[] allColumns = { SQLiteHelper.COLUMN_ID,
            SQLiteHelper.COLUMN_PLACE_ID };

    public CurrentPlacesDataSource(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts the row and then reads it back by the row id that insert returned. If the insert
     * fails, insert returns -1, no row matches, and reading the empty cursor throws.
     */
    public CurrentPlace createCurrentPlace(long placeid) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.COLUMN_PLACE_ID, placeid);
        long insertId = database.insert(SQLiteHelper.TABLE_CURRENT, null,
                values);
        Cursor cursor = database.query(SQLiteHelper.TABLE_CURRENT,
                allColumns, SQLiteHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        CurrentPlace newCurrentPlace = cursorToCurrentPlace(cursor);
        cursor.close();
        return newCurrentPlace;
    }

    /**
     * Matches on the place-id column using the Place's own id, not the current-place row id, so
     * every row that refers to that place is removed, duplicates included.
     */
    public void deletePlace(Place currentPlace) {
        long id = currentPlace.getId();
        database.delete(SQLiteHelper.TABLE_CURRENT, SQLiteHelper.COLUMN_PLACE_ID
                + " = " + id, null);
    }

    /**
     * On an empty table moveToFirst returns false and isAfterLast is already true, so the loop
     * never runs and an empty list comes back.
     */
    public List<CurrentPlace> getAllCurrentPlaces() {
        List<CurrentPlace> currentPlaces = new ArrayList<>();

        Cursor cursor = database.query(SQLiteHelper.TABLE_CURRENT,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CurrentPlace currentPlace = cursorToCurrentPlace(cursor);
            currentPlaces.add(currentPlace);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return currentPlaces;
    }

    private CurrentPlace cursorToCurrentPlace(Cursor cursor) {
        CurrentPlace currentPlace = new CurrentPlace();
        // getInt reads the stored longs as int, so ids beyond the int range would not fit.
        currentPlace.setId(cursor.getInt(0));
        currentPlace.setPlaceId(cursor.getInt(1));
        return currentPlace;
    }

    /**
     * Column order matches the SELECT in getCurrentPlaceData: name, longitude, latitude.
     * Coordinates are read with getDouble, so their fractions stay.
     */
    private Place cursorToPlace(Cursor cursor) {
        Place place = new Place();
        place.setName(cursor.getString(0));
        place.setLongitude(cursor.getDouble(1));
        place.setLatitude(cursor.getDouble(2));
        return place;
    }

    /**
     * Looks up the places-table row whose id equals the argument, which is normally a place id
     * taken from a CurrentPlace. If no row matches, reading the empty cursor throws.
     */
    public Place getCurrentPlaceData(long id) {
        String query = "SELECT name, longitude, latitude FROM " +
                SQLiteHelper.TABLE_PLACES +
                " WHERE " +
                SQLiteHelper.COLUMN_ID +
                " = " +
                id;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        Place place = cursorToPlace(cursor);
        cursor.close();
        return place;
    }

    /**
     * Returns true when at least one current-place row refers to the given place id, because
     * moveToFirst only succeeds on a non-empty result.
     */
    public boolean isACurrentPlace(long id) {
        String query = "SELECT * FROM " +
                SQLiteHelper.TABLE_CURRENT +
                " WHERE " +
                SQLiteHelper.COLUMN_PLACE_ID +
                " = " +
                id;
        Cursor cursor = database.rawQuery(query, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }
}
