/*
 * Keeps a local SQLite log of shown advertisements and summarises how often each site, campaign,
 * order or video appeared recently. A single lazily created instance opens the database through
 * the application context, and its helper creates the adv table on first use. addAvd writes one
 * timestamped row per display. getPrevious runs one grouped count query for each of the hour, day,
 * week and month windows and packs the four maps into a PreviousData.
 */
package ru.valvonex.child.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import ru.valvonex.child.IviChildApplication;
import ru.valvonex.child.data.Adv;

public class Database extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which drops the table and every
     * logged row.
     */
    private static int VERSION = 1;

    public static final String DATABASE_NAME = "ivi_child_db";

    public static final long DAY = 24l * 60l * 60l * 1000l;
    public static final long HOUR = 60l * 60l * 1000l;
    public static final long WEEK = 7l * 24l * 60l * 60l * 1000l;
    /**
     * MONTH is 28 days, or 2,419,200,000 ms, which exceeds the int maximum of 2,147,483,647; the
     * long literals keep these products from overflowing.
     */
    public static final long MONTH = 4l * 7l * 24l * 60l * 60l * 1000l;

    private static final Object block = new Object();
    private static Database sInstance;
    /**
     * Assigned in the private constructor, so it is ready before any instance method such as
     * addAvd can run.
     */
    private static AdvTable advTable;

    /**
     * Rows are stamped with the current time in milliseconds, the same unit getPrevious subtracts
     * its windows from.
     */
    public void addAvd(Adv adv, String watchId, String site){
        SQLiteDatabase db = getWritableDatabase();
        long time = System.currentTimeMillis();
        db.insert(AdvTable.TABLE, null, advTable.getContentValues(adv, watchId, time, site));
    }

    public PreviousData getPrevSites(){
        return getPrevious(AdvTable.COLUMN_SITE);
    }

    public PreviousData getPrevCampaigns(){
        return getPrevious(AdvTable.COLUMN_CAMPAIGN_ID);
    }

    public PreviousData getPrevOrders(){
        return getPrevious(AdvTable.COLUMN_ORDER_ID);
    }

    public PreviousData getPrevVideos(){
        return getPrevious(AdvTable.COLUMN_ID);
    }

    /**
     * The windows overlap, so a row from ten minutes ago is counted in all four maps, and one from
     * two days ago only in week and month.
     */
    private PreviousData getPrevious(String column){
        SQLiteDatabase db = getReadableDatabase();
        long time = System.currentTimeMillis();

        long timeHour = time - Database.HOUR; //Hour
        long timeDay = time - Database.DAY; //Day
        long timeWeek = time - Database.WEEK; //Week
        long timeMonth = time - Database.MONTH; //Month

        PreviousData data = new PreviousData();

        data.hour = getMap(db, timeHour, column);
        data.day = getMap(db, timeDay, column);
        data.week = getMap(db, timeWeek, column);
        data.month = getMap(db, timeMonth, column);

        return data;
    }

    /**
     * Counts rows newer than the cutoff for each distinct value of the column, keyed by that value
     * read as a string, so integer ids become keys such as "42". With no matching rows the map is
     * empty.
     */
    private Map<String, Integer> getMap(SQLiteDatabase db, long time, String column) {
        // SQLite names the result column after the expression text, so this same string lets
        // getColumnIndex find the count.
        String countColumn = "count("+AdvTable.COLUMN_ID + ")";
        Map<String, Integer> map =new HashMap<String, Integer>();
        Cursor cursor = db.query(AdvTable.TABLE,
                new String[]{countColumn, column},
                AdvTable.COLUMN_LINUX_TIME + ">" + time,
                null, // selectionArgs
                column, // groupBy
                null, // having
                null);

        int index = cursor.getColumnIndex(column);
        int indexCount = cursor.getColumnIndex(countColumn);
        if (cursor.moveToFirst()) {
            do {
                map.put(cursor.getString(index), cursor.getInt(indexCount));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return map;
    }

    /**
     * The first call creates the instance inside the lock and rechecks it there so two threads
     * cannot both construct one; later calls return that same instance.
     */
    public static Database getInstance() {
        if (sInstance == null) {
            synchronized (block) {
                if (sInstance == null) {
                    sInstance = new Database();
                }
            }
        }
        return sInstance;
    }

    private Database() {
        // Requires IviChildApplication.getInst() to return the running application before the
        // first getInstance call.
        super(IviChildApplication.getInst().getApplicationContext(), DATABASE_NAME, null, VERSION);
        advTable = new AdvTable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AdvTable.getSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and then recreates it through onCreate, so an upgrade starts with an
        // empty log.
        db.execSQL("DROP TABLE IF EXISTS " + AdvTable.TABLE);
        onCreate(db);
    }
}
