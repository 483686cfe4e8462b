/*
 * Defines the SQLite schema of the adv table and turns one shown advertisement into a row of
 * column values. Database runs getSql when it creates the database and calls getContentValues for
 * each insert.
 */
package ru.valvonex.child.data.db;

import android.content.ContentValues;

import ru.valvonex.child.data.Adv;

public class AdvTable {

    public static final String TABLE = "adv";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CAMPAIGN_ID = "campaign_id";
    public static final String COLUMN_ORDER_ID = "order_id";
    public static final String COLUMN_WACHED_ID = "wached_id";
    public static final String COLUMN_SITE = "site";
    public static final String COLUMN_LINUX_TIME = "linux_time";

    /**
     * Builds the CREATE TABLE statement; the declared type TIME carries no special meaning in
     * SQLite and gets NUMERIC affinity, so the millisecond values stored there are kept as
     * integers.
     */
    public static String getSql(){
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(TABLE).append(" (")
                .append(COLUMN_ID).append(" INTEGER,")
                .append(COLUMN_CAMPAIGN_ID).append(" INTEGER,")
                .append(COLUMN_ORDER_ID).append(" INTEGER,")
                .append(COLUMN_WACHED_ID).append(" TEXT,")
                .append(COLUMN_SITE).append(" TEXT,")
                .append(COLUMN_LINUX_TIME).append(" TIME")
                .append(");");

        return builder.toString();
    }

    /**
     * The watchId value goes into the wached_id column; linuxTime is stored as given, and Database
     * passes System.currentTimeMillis().
     */
    public ContentValues getContentValues(Adv adv, String watchId, long linuxTime, String site){
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, adv.Id);
        cv.put(COLUMN_CAMPAIGN_ID, adv.campaignId);
        cv.put(COLUMN_ORDER_ID, adv.orderId);
        cv.put(COLUMN_WACHED_ID, watchId);
        cv.put(COLUMN_LINUX_TIME, linuxTime);
        cv.put(COLUMN_SITE, site);

        return cv;
    }
}
