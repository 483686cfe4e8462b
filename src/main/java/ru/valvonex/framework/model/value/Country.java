/*
 * Maps one row of the country table to a plain object and back: the Cursor constructor reads a
 * row, getContentValues gives the values for an insert or update, and getSql gives the statement
 * that creates the table.
 */
package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

/**
 * A row of the "country" table: id and title.
 */
public class Country implements BaseColumns {

    public static final String TABLE = "country";
    public static final String COLUMN_TITLE = "title";

    public long id;
    public String title;

    /**
     * Reads the current row; a cursor without the title column leaves title null.
     */
    public Country(Cursor c) {
        id = c.getLong(c.getColumnIndex(_ID));
        final int titleIndex = c.getColumnIndex(COLUMN_TITLE);
        title = titleIndex < 0 ? null : c.getString(titleIndex);
    }

    public static String getSql() {
        return "CREATE TABLE " + TABLE + " (" + _ID + " INTEGER PRIMARY KEY," + COLUMN_TITLE + " TEXT);";
    }

    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        // The id is always put, so an insert stores the object's own id rather than letting the
        // table choose one.
        values.put(_ID, id);
        values.put(COLUMN_TITLE, title);
        return values;
    }
}
