/*
 * Keeps statistics events offline in one SQLite table of the shared Database, one row per event,
 * with the whole event serialized into a BLOB by StatisticEvent. addEvent appends a row, getEvents
 * reads every row back in query order, and clearEvents empties the table. The table must already
 * exist, created from STATISTIC_SQL, before any of them runs.
 */
package ru.valvonex.kids.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class OfflineStatisticsProvider {
    public static final String STATISTIC_TABLE = "statistic_table";
    public static final String ID = "_id";
    public static final String EVENT = "event";

    /**
     * Only the BLOB column is read back; addEvent leaves _id out, so SQLite assigns it as the row
     * id of the INTEGER PRIMARY KEY.
     */
    public static final String STATISTIC_SQL = "CREATE TABLE " + STATISTIC_TABLE + " (" + ID + " INTEGER PRIMARY KEY, " + EVENT + " BLOB);";

    public static void addEvent(int what, Bundle params) {
        final StatisticEvent statisticEvent = new StatisticEvent(what, params);
        final SQLiteDatabase database = Database.getInstance().getWritableDatabase();
        database.insert(STATISTIC_TABLE, null, statisticEvent.getContentValues());
    }

    public static List<StatisticEvent> getEvents() {
        final SQLiteDatabase database = Database.getInstance().getWritableDatabase();

        final Cursor cursor = database.query(STATISTIC_TABLE, null, null, null, null, null, null);
        final List<StatisticEvent> statisticEventList;
        if (null == cursor) {
            statisticEventList = new ArrayList<>();
        } else {
            statisticEventList = new ArrayList<>(cursor.getCount());

            // On an empty table moveToFirst fails and leaves the cursor after the last row, so the
            // loop never runs and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                statisticEventList.add(StatisticEvent.create(cursor));
                cursor.moveToNext();
            }

            cursor.close();
        }

        return statisticEventList;
    }


    public static void clearEvents() {
        final SQLiteDatabase database = Database.getInstance().getWritableDatabase();
        // A null where clause deletes every row in the table.
        database.delete(STATISTIC_TABLE, null, null);
    }
}
