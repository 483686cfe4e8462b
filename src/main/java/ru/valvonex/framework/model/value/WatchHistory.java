/*
 * Records how far one piece of content was watched and when. An entry comes from content info, a
 * database Cursor or a Parcel, and is stored in the watch_history table through getSQL and
 * getContentValues, whose column names match the Cursor constructor. toJson turns a batch of
 * entries into a JSON array with content_id, a formatted watch_date and watch_time. Entries order
 * by id.
 */
package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.utils.L;

public class WatchHistory implements Parcelable,Comparable<WatchHistory> {
    public static String TABLE = "watch_history";
    public static String ID = "_ID";
    public static String WATCH_TIME = "watch_time";
    public static String DURATION = "duration";
    public static String WATCH_DATE = "watch_date";

    /**
     * Formats without a time zone suffix, using the device's default zone, and is shared by every
     * toJson call.
     */
    private static DateFormat ISO_8601_TIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public int id;
    public int watch_time;
    public int duration;
    /**
     * Milliseconds since the epoch, as passed to new Date in toJson.
     */
    public long watch_date;

    public WatchHistory(Parcel parcel) {
        id = parcel.readInt();
        watch_time = parcel.readInt();
        duration = parcel.readInt();
        watch_date = parcel.readLong();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(watch_time);
        dest.writeInt(duration);
        dest.writeLong(watch_date);
    }

    @Override
    public int compareTo(WatchHistory another) {
        // Ascending by id; entries with equal ids compare as 0 whatever their times.
        return another.id > id ? -1 : another.id == id ? 0 : 1;
    }

    /**
     * watch_date is not set here, so it stays 0 until assigned.
     */
    public WatchHistory(BaseContentInfo info) {
        this.id = info.id;
        this.watch_time = info.watch_time;
        this.duration = info.duration_minutes;
    }

    public WatchHistory() {
    }


    /**
     * Reads columns by the same names getSQL and getContentValues use.
     */
    public WatchHistory(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex(WatchHistory.ID));
        this.watch_time = cursor.getInt(cursor.getColumnIndex(WatchHistory.WATCH_TIME));
        this.duration = cursor.getInt(cursor.getColumnIndex(WatchHistory.DURATION));
        this.watch_date = cursor.getLong(cursor.getColumnIndex(WatchHistory.WATCH_DATE));
    }

    /**
     * Produces CREATE TABLE watch_history with four INTEGER columns; no column is declared a key,
     * so the table itself does not stop two rows with the same _ID.
     */
    public static String getSQL() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(TABLE).append(" (");
        builder.append(ID).append(" INTEGER, ");
        builder.append(WATCH_TIME).append(" INTEGER, ");
        builder.append(DURATION).append(" INTEGER,");
        builder.append(WATCH_DATE).append(" INTEGER");
        builder.append(");");
        return builder.toString();
    }

    /**
     * Keys match the columns of getSQL, so the result can be inserted into that table directly.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(WATCH_TIME, watch_time);
        values.put(DURATION, duration);
        values.put(WATCH_DATE, watch_date);
        return values;
    }

    /**
     * The result has the same length and order as infos, one entry per element.
     */
    public static WatchHistory[] copyToWatchHistory(BaseContentInfo[] infos) {
        WatchHistory[] array = new WatchHistory[infos.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = new WatchHistory(infos[i]);
        }
        return array;
    }

    public final static Parcelable.Creator<WatchHistory> CREATOR = new Creator<WatchHistory>() {

        @Override
        public WatchHistory createFromParcel(Parcel source) {
            return new WatchHistory(source);
        }

        @Override
        public WatchHistory[] newArray(int size) {
            return new WatchHistory[size];
        }

    };

    /**
     * A null input returns null; if any entry fails, the error is logged and null is returned, so
     * partial arrays are never handed back.
     */
    public static JSONArray toJson(WatchHistory[] histories) {
        JSONArray main = null;
        if (histories != null) {
            try {
                main = new JSONArray();
                for (int i = 0; i < histories.length; i++) {
                    JSONObject json = new JSONObject();
                    json.put("content_id", histories[i].id);
                    // watch_date is sent as local-time text such as 2000-01-01T00:00:00, not as
                    // the stored millisecond number.
                    json.put("watch_date", ISO_8601_TIME.format(new Date(histories[i].watch_date)));
                    json.put("watch_time", histories[i].watch_time);
                    main.put(json);
                }

            } catch (Exception ex) {
                L.e(ex);
                main = null;
            }
        }
        return main;
    }

}
