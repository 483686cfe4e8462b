/*
 * Stores app data in one SQLite database: a keyed byte cache, a local viewing history, favorites,
 * a country list and ad-display records, all reached through the single instance from getInstance.
 * Cache and history keys pass through hashKey, so callers pass raw URLs or ids while the tables
 * store digest strings. Objects are saved as marshalled Parcel bytes in BLOB columns and rebuilt
 * with their Parcel constructors on read. Most methods catch every exception, pass it to
 * manageSQLiteException, and then return null, an empty result, 0 or false instead of throwing.
 * Any change of VERSION makes onUpgrade drop the listed tables and rebuild the schema empty.
 */
package ru.valvonex.kids.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.hippoapp.asyncmvp.core.Presenter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.ICache;
import ru.valvonex.framework.model.IDatabase;
import ru.valvonex.framework.model.value.Avd;
import ru.valvonex.framework.model.value.Category;
import ru.valvonex.framework.model.value.Country;
import ru.valvonex.framework.model.value.Genre;
import ru.valvonex.framework.model.value.IviWatchHistory;
import ru.valvonex.framework.model.value.PreviousData;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.WatchHistory;
import ru.valvonex.framework.utils.DiskHelper;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.downloads.DownloadsInfoProvider;

/**
 * Implements the cache, database and ad-database interfaces on SQLiteOpenHelper, which opens the
 * file lazily on the first getReadableDatabase or getWritableDatabase call.
 */
public class Database extends SQLiteOpenHelper implements ICache, IDatabase, IAdvDatabase {

    public static final String DATABASE_NAME = "ivi_kids_db";
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000), the default maximum age used by
     * getCacherData(String).
     */
    public static final long DAY_TIME = 86400000;
    /**
     * Schema version handed to SQLiteOpenHelper; a stored database with a different number goes
     * through onUpgrade or onDowngrade, and both rebuild the tables.
     */
    private static int VERSION = 10;
    public static final long HOUR = 1000 * 60 * 60;
    public static final long DAY = 1000 * 60 * 60 * 24;
    public static final long WEEK = DAY * 7;
    /**
     * A "month" here is a fixed 28 days, used as the longest window in getPrevious.
     */
    public static final long MONTH = DAY * 28;


    /**
     * The cache table holds one row per hashed key, with the payload blob, an optional
     * recommendation id and the save time in milliseconds.
     */
    public static final String TABLE_CACHER = "table_cacher";
    public static final String CACHER_URL = "url";
    public static final String CACHER_REC_ID = "recid";
    public static final String CACHER_DATA = "data";
    public static final String CACHER_TIME = "time";

    public static final String TABLE_LOCAL_HISTORY = "table_local_history";
    public static final String TABLE_VK_AVATARS = "table_vk_avatars";
    public static final String VK_UID = "uid";
    /**
     * The avatar table reuses the cache table's "url" column name for its avatar link.
     */
    public static final String VK_URL_AVATAR = CACHER_URL;

    public static final String TABLE_FAVORITES = "table_favorites";
    public static final String COMPILATION = "compilation";
    /**
     * Favorites use the content id as the integer primary key, so each content id can be stored
     * only once.
     */
    public static final String ID = "_ID";


    public static final String SQL_CACHER =
            "CREATE TABLE " + Database.TABLE_CACHER +
                    " (" + Database.CACHER_URL + " TEXT," + Database.CACHER_REC_ID + " TEXT," + Database.CACHER_DATA + " BLOB," + Database.CACHER_TIME + " INTEGER" +
                    ");";

    public static final String SQL_LOCAL_HISTORY =
            "CREATE TABLE " + TABLE_LOCAL_HISTORY +
                    " (" + CACHER_URL + " TEXT," + CACHER_DATA + " BLOB," + CACHER_TIME + " INTEGER" +
                    ");";

    public static final String SQL_VK_AVATARS =
            "CREATE TABLE " + Database.TABLE_VK_AVATARS +
                    " (" + Database.VK_UID + " TEXT," + Database.VK_URL_AVATAR + " TEXT" +
                    ");";

    public static final String SQL_FAVORITES =
            "CREATE TABLE " + TABLE_FAVORITES +
                    " (" + ID + " INTEGER PRIMARY KEY, " + COMPILATION + " INTEGER, " + CACHER_DATA + " BLOB" + ");";


    /**
     * Set once by getInstance and shared by every caller.
     */
    private static Database sInstance = null;

    /**
     * Empties only the cache table; history, favorites and the other tables are untouched.
     */
    public void clearCache() {
        try {
            getWritableDatabase().delete(TABLE_CACHER, null, null);
        } catch (Exception e) {
            manageSQLiteException(e);
        }
    }

    /**
     * A null data argument stores nothing and leaves any earlier entry for the url in place. The
     * Parcel is recycled only after the byte overload has stored the marshalled bytes.
     */
    public void saveCacherData(String url, Parcelable data) {
        if (data != null) {
            final Parcel out = Parcel.obtain();
            data.writeToParcel(out, 0);
            saveCacherData(url, out.marshall());
            out.recycle();
        }
    }

    /**
     * Returns a Parcel rewound to position 0 so the caller can read fields in order, or null when
     * no entry exists or it could not be read. The Parcel is not recycled here, so that is left to
     * the caller.
     */
    public Parcel getCacherDataParcel(String url) {
        final byte[] data = getCacherData(url);
        final Parcel res;
        if (data != null) {
            res = Parcel.obtain();
            res.unmarshall(data, 0, data.length);
            res.setDataPosition(0);
        } else {
            res = null;
        }
        return res;
    }

    @Override
    public void saveCacherData(String url, byte[] data) {
        // A null recommendation id is stored as SQL NULL.
        saveCacherData(url, null, data);
    }

    /**
     * Replaces the entry for the url. The delete and the insert share one transaction, so the
     * table keeps one row per hashed key, and an exception before setTransactionSuccessful rolls
     * both back and leaves the old entry. The save time written here is what getCacherData later
     * compares against its maximum age.
     */
    @Override
    public void saveCacherData(String url, String recomId, byte[] data) {
        SQLiteDatabase db = null;
        try {
            url = hashKey(url);
            db = getWritableDatabase();
            db.beginTransaction();
            db.delete(TABLE_CACHER, CACHER_URL + "='" + url + "'", null);

            ContentValues cv = new ContentValues();
            cv.put(CACHER_URL, url);
            cv.put(CACHER_DATA, data);
            cv.put(CACHER_REC_ID, recomId);
            cv.put(CACHER_TIME, System.currentTimeMillis());
            db.insert(TABLE_CACHER, null, cv);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Reads the recommendation id stored with a cache entry, whatever the entry's age. It returns
     * null when no row exists, when the id was saved as null, or on failure.
     */
    public String getRecommendationId(String url) {
        String recomId = null;
        url = hashKey(url);
        Cursor c = null;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            c = db.query(TABLE_CACHER, null, CACHER_URL + "='" + url + "'", null, null, null, null);
            if (c.moveToFirst()) {
                recomId = c.getString(c.getColumnIndex(CACHER_REC_ID));
            }
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return recomId;
    }

    /**
     * Synchronized, so the read and the deletion of an expired row do not interleave with another
     * call on this object. Example: with cacheTime = DAY_TIME and a row saved 25 hours ago, the
     * saved time is below now minus 24 hours, so the bytes are returned and the row is deleted;
     * the next call for that url returns null.
     */
    @Override
    public synchronized byte[] getCacherData(String url, long cacheTime) {
        byte[] result = null;
        final String hashUrl = hashKey(url);
        Cursor c = null;
        try {
            // A writable handle is needed because an expired row is deleted during the read.
            final SQLiteDatabase db = getWritableDatabase();
            c = db.query(TABLE_CACHER, null, CACHER_URL + " = ?", new String[]{hashUrl}, null, null, null);
            if (c.moveToFirst()) {
                result = c.getBlob(c.getColumnIndex(CACHER_DATA));
                final long currentTime = c.getLong(c.getColumnIndex(CACHER_TIME));
                // an expired entry is still returned this time, but removed from the cache
                if (currentTime < System.currentTimeMillis() - cacheTime) {
                    db.delete(TABLE_CACHER, CACHER_URL + "='" + hashUrl + "'", null);
                }
                c.close();
                L.d("Cache for url ", hashUrl, " exist");
                return result;
            }
            c.close();
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        L.d("Cache for url ", hashUrl, " does not exist");
        return null;
    }

    @Override
    public byte[] getCacherData(String url) {
        return getCacherData(url, DAY_TIME);
    }

    /**
     * Keeps one history row per content. The key is isVideo followed by id, so isVideo true with
     * id 42 hashes the string "true42". Deleting before inserting refreshes the saved time, which
     * moves a re-saved item to the front of getLocalHistory. A null argument does nothing, and the
     * delete and insert are not in a transaction.
     */
    public void saveLocalHistory(ShortContentInfo shortContentInfo) {
        if (shortContentInfo != null) {
            try {
                String s = shortContentInfo.isVideo + "";
                s += shortContentInfo.id;
                s = hashKey(s);
                final SQLiteDatabase db = getWritableDatabase();
                db.delete(TABLE_LOCAL_HISTORY, CACHER_URL + "='" + s + "'", null);

                final ContentValues cv = new ContentValues();
                cv.put(CACHER_URL, s);
                final Parcel out = Parcel.obtain();
                shortContentInfo.writeToParcel(out, 0);
                cv.put(CACHER_DATA, out.marshall());
                cv.put(CACHER_TIME, System.currentTimeMillis());
                db.insert(TABLE_LOCAL_HISTORY, null, cv);
                out.recycle();
            } catch (Exception e) {
                manageSQLiteException(e);
            }
        }
    }

    /**
     * Returns history newest first by saved time, or an empty array when the table is empty or
     * reading fails, so it never returns null. Each blob is unmarshalled into a fresh Parcel and
     * rewound before the ShortContentInfo constructor reads it.
     */
    public ShortContentInfo[] getLocalHistory() {
        Cursor c = null;
        try {
            final SQLiteDatabase db = getWritableDatabase();
            final long e = System.currentTimeMillis();
            c = db.query(TABLE_LOCAL_HISTORY, null, null, null, null, null, CACHER_TIME + " DESC");
            L.ee("getLocalHistoryTime:" + (System.currentTimeMillis() - e));
            if (c.moveToFirst()) {
                final ArrayList<ShortContentInfo> res = new ArrayList<ShortContentInfo>();
                do {
                    final byte[] bytes = c.getBlob(c.getColumnIndex(CACHER_DATA));
                    final Parcel in = Parcel.obtain();
                    in.unmarshall(bytes, 0, bytes.length);
                    in.setDataPosition(0);
                    final ShortContentInfo soInfo = new ShortContentInfo(in);
                    res.add(soInfo);
                    in.recycle();
                } while (c.moveToNext());
                final ShortContentInfo[] s = new ShortContentInfo[res.size()];
                final ShortContentInfo[] ret = res.toArray(s);
                c.close();
                return ret;
            }
            c.close();
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return new ShortContentInfo[0];
    }

    /**
     * Records one ad display stamped with the current time, using the column values from
     * Avd.getContentValues. An Avd whose id is 0 is skipped and nothing is written.
     */
    @Override
    public void addAvd(Avd advData, String idR, String extData) {
        if (advData.id != 0) {
            try {
                final SQLiteDatabase db = getWritableDatabase();
                final long time = System.currentTimeMillis();
                db.insert("avd", null, advData.getContentValues(idR, time, extData));
            } catch (Exception e) {
                manageSQLiteException(e);
            }
        }
    }

    /**
     * Returns the largest linux_time in the avd table, or 0 when the query fails.
     */
    @Override
    public long lastAdv() {
        long lastTime = 0;
        Cursor c = null;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            final String maxTime = "max(linux_time)";
            c = db.query("avd", new String[]{maxTime}, null, null, null, null, null);
            if (c.moveToFirst()) {
                lastTime = c.getLong(0);
            }
            c.close();
        } catch (Exception e) {
            manageSQLiteException(e);
            return 0;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return lastTime;
    }

    /**
     * Builds four counts grouped by the given column, each over a window ending now: the last
     * hour, day, week and 28 days. The windows overlap, so a row from two hours ago counts in day,
     * week and month but not in hour. If opening the database fails, the fields not yet filled
     * keep PreviousData's defaults.
     */
    @Override
    public PreviousData getPrevious(String columnName) {
        final long currentTime = System.currentTimeMillis();
        final long hour = currentTime - HOUR;
        final long day = currentTime - DAY;
        final long week = currentTime - WEEK;
        final long month = currentTime - MONTH;
        final PreviousData res = new PreviousData();
        try {
            final SQLiteDatabase db = getReadableDatabase();
            res.hour = getMap(db, hour, columnName);
            res.day = getMap(db, day, columnName);
            res.week = getMap(db, week, columnName);
            res.month = getMap(db, month, columnName);
        } catch (Exception e) {
            manageSQLiteException(e);
        }
        return res;
    }

    /**
     * Runs count(id) grouped by columnName over avd rows whose linux_time is strictly after the
     * cutoff. Each group's value becomes a string key mapped to its count. A failure returns
     * whatever was collected before it.
     */
    private Map<String, Integer> getMap(final SQLiteDatabase db, long time, String columnName) {
        Map<String, Integer> map = new HashMap<String, Integer>();

        final String idCount = "count(id)";
        Cursor c = null;
        try {
            c = db.query("avd", new String[]{idCount, columnName}, "linux_time>" + time, null, columnName, null, null);
            final int columnId = c.getColumnIndex(columnName);
            final int columnCount = c.getColumnIndex(idCount);
            if (c.moveToFirst()) {
                do {
                    final String id = c.getString(columnId);
                    final int count = c.getInt(columnCount);
                    map.put(id, count);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return map;
    }

    /**
     * Collects the values of the named column from avd rows whose wached_id matches, reading each
     * as a long and storing it as a string. Duplicates collapse into one entry. It returns an
     * empty array when no row matches and null on failure.
     */
    @Override
    public String[] getIds(String wached_id, String content_id) {
        Cursor c = null;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            c = db.query("avd", new String[]{content_id}, "wached_id=?", new String[]{wached_id}, null, null, "linux_time ASC");
            final Set<String> list = new HashSet<String>();
            final int column = c.getColumnIndex(content_id);
            if (c.moveToFirst()) {
                do {
                    final long id = c.getLong(column);
                    list.add(String.valueOf(id));
                } while (c.moveToNext());
            }
            c.close();
            final String[] arr = new String[list.size()];
            return list.toArray(arr);
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Replaces the whole country table with the given list. The delete and inserts are not in a
     * transaction, so an exception stops the loop and the rows inserted so far stay.
     */
    public void saveCountryList(Country[] countries) {
        try {
            final SQLiteDatabase db = getWritableDatabase();
            db.delete("country", null, null);
            for (Country country : countries) {
                db.insert("country", null, country.getContentValues());
            }
        } catch (Exception e) {
            manageSQLiteException(e);
        }
    }

    /**
     * Maps each country row by its id; when two rows share an id, the later one replaces the
     * earlier. Returns an empty map on failure.
     */
    public Map<Long, Country> getCountryMap() {
        final Map<Long, Country> res = new HashMap<Long, Country>();
        Cursor c = null;
        try {
            c = getReadableDatabase().query("country", null, null, null, null, null, null);
            if (c.moveToFirst()) {
                do {
                    Country country = new Country(c);
                    res.put(country.id, country);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Returns null when no row matches or the query fails.
     */
    public Country getCountryById(long id) {
        Cursor c = null;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            c = db.query("country", new String[]{"_id"}, "_id='" + id + "'", null, null, null, null);
            Country country = null;
            if (c.moveToFirst()) {
               country = new Country(c);
            }
            c.close();
            return country;
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Counts rows by running a full query on the named table and reading the cursor's count;
     * returns 0 on failure.
     */
    public int getCountTable(String table) {
        Cursor c = null;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            c = db.query(table, null, null, null, null, null, null);
            final int count = c.getCount();
            c.close();
            return count;
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return 0;
    }

    @Override
    public IviWatchHistory[] getWatchHistories() {
        return null;
    }

    @Override
    public void addWatchHistroies(WatchHistory[] watch_histories) {
    }

    @Override
    public int updateWatchHistory(WatchHistory watchHistory) {
        return 0;
    }

    public void clearWatchHistory() {
    }

    /**
     * Adds one favorite unless a row with the same id exists, with the check and the insert in one
     * transaction. The result is true whenever no exception occurred, including when the id was
     * already stored and nothing was inserted. getWritableDatabase is called before the try, so a
     * failure to open the database reaches the caller.
     */
    public boolean addFavorite(ShortContentInfo contentInfo) {
        boolean isSuccessfullyInsert = false;
        final SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            final ContentValues cv = new ContentValues();
            cv.put(ID, contentInfo.id);
            cv.put(COMPILATION, contentInfo.compilation);
            Parcel parcel = Parcel.obtain();
            contentInfo.writeToParcel(parcel, 0);
            cv.put(CACHER_DATA, parcel.marshall());
            parcel.recycle();
            // "%1$2s" only sets a minimum width of two. With id 5 this builds "SELECT * FROM
            // table_favorites WHERE _ID =  5", and SQLite reads the padded " 5" as 5.
            String query = String.format("SELECT * FROM %1$2s WHERE %2$2s = %3$2s", TABLE_FAVORITES, ID, contentInfo.id);
            Cursor cursor = db.rawQuery(query, null);
            final int count = cursor.getCount();
            cursor.close();
            if (count == 0) {
                db.insert(TABLE_FAVORITES, null, cv);
            }
            db.setTransactionSuccessful();
            isSuccessfullyInsert = true;
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return isSuccessfullyInsert;
    }

    /**
     * Inserts the whole batch in one transaction and skips ids already stored; an exception
     * anywhere rolls back every insert of the batch. An id repeated within the array is skipped
     * the second time because the check sees the earlier insert in the same transaction.
     */
    public void addFavorites(ShortContentInfo[] contentInfos) {
        final SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (ShortContentInfo contentInfo : contentInfos) {
                final ContentValues cv = new ContentValues();
                cv.put(ID, contentInfo.id);
                cv.put(COMPILATION, contentInfo.compilation);
                Parcel parcel = Parcel.obtain();
                contentInfo.writeToParcel(parcel, 0);
                cv.put(CACHER_DATA, parcel.marshall());
                parcel.recycle();
                String query = String.format("SELECT * FROM %1$2s WHERE %2$2s = %3$2s", TABLE_FAVORITES, ID, contentInfo.id);
                Cursor cursor = db.rawQuery(query, null);
                final int count = cursor.getCount();
                cursor.close();
                if (count == 0) {
                    db.insert(TABLE_FAVORITES, null, cv);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns every favorite in the order SQLite yields them, because the query has no ORDER BY,
     * or an empty array when there are none or on failure.
     */
    public ShortContentInfo[] getFavorites() {
        Cursor c = null;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            String query = String.format("SELECT * FROM %1$2s", TABLE_FAVORITES);
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                final ArrayList<ShortContentInfo> res = new ArrayList<>();
                do {
                    final byte[] bytes = c.getBlob(c.getColumnIndex(CACHER_DATA));
                    final Parcel in = Parcel.obtain();
                    in.unmarshall(bytes, 0, bytes.length);
                    in.setDataPosition(0);
                    final ShortContentInfo soInfo = new ShortContentInfo(in);
                    res.add(soInfo);
                    in.recycle();
                } while (c.moveToNext());
                final ShortContentInfo[] s = new ShortContentInfo[res.size()];
                final ShortContentInfo[] ret = res.toArray(s);
                c.close();
                return ret;
            }
            c.close();
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return new ShortContentInfo[0];
    }

    /**
     * Builds "SELECT * FROM table_favorites WHERE compilation = -1 OR compilation = 0", so only
     * rows with compilation -1 or 0 are returned.
     */
    public ShortContentInfo[] getFavoritesWithoutEpisodes() {
        Cursor c = null;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            String query = String.format("SELECT * FROM %1$2s WHERE %2$s = %3$s OR %4$s = %5$s", TABLE_FAVORITES,
                    COMPILATION, -1, COMPILATION, 0);
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                final ArrayList<ShortContentInfo> res = new ArrayList<>();
                do {
                    final byte[] bytes = c.getBlob(c.getColumnIndex(CACHER_DATA));
                    final Parcel in = Parcel.obtain();
                    in.unmarshall(bytes, 0, bytes.length);
                    in.setDataPosition(0);
                    final ShortContentInfo soInfo = new ShortContentInfo(in);
                    res.add(soInfo);
                    in.recycle();
                } while (c.moveToNext());
                final ShortContentInfo[] s = new ShortContentInfo[res.size()];
                final ShortContentInfo[] ret = res.toArray(s);
                c.close();
                return ret;
            }
            c.close();
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return new ShortContentInfo[0];
    }

    /**
     * Returns the stored favorite with that id, or null when it is absent or unreadable. On the
     * early return the cursor is still open, and the finally block closes it.
     */
    public ShortContentInfo getFavoriteById(int contentId) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            String query = String.format("SELECT * FROM %1$2s WHERE %2$2s = %3$2s", TABLE_FAVORITES, ID, contentId);
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                final byte[] bytes = cursor.getBlob(cursor.getColumnIndex(CACHER_DATA));
                final Parcel in = Parcel.obtain();
                in.unmarshall(bytes, 0, bytes.length);
                in.setDataPosition(0);
                final ShortContentInfo soInfo = new ShortContentInfo(in);
                in.recycle();
                return soInfo;
            }
            cursor.close();
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the favorites whose compilation column equals the given id, or an empty array when
     * none match.
     */
    public ShortContentInfo[] getFavoritesByCompilationId(int compilationId) {
        Cursor c = null;
        try {
            final SQLiteDatabase db = getReadableDatabase();
            String query = String.format("SELECT * FROM %1$2s WHERE %2$2s = %3$2s", TABLE_FAVORITES, COMPILATION, compilationId);
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                final ArrayList<ShortContentInfo> res = new ArrayList<>();
                do {
                    final byte[] bytes = c.getBlob(c.getColumnIndex(CACHER_DATA));
                    final Parcel in = Parcel.obtain();
                    in.unmarshall(bytes, 0, bytes.length);
                    in.setDataPosition(0);
                    final ShortContentInfo soInfo = new ShortContentInfo(in);
                    res.add(soInfo);
                    in.recycle();
                } while (c.moveToNext());
                final ShortContentInfo[] s = new ShortContentInfo[res.size()];
                final ShortContentInfo[] ret = res.toArray(s);
                c.close();
                return ret;
            }
            c.close();
        } catch (Exception e) {
            manageSQLiteException(e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return new ShortContentInfo[0];
    }

    /**
     * The id is passed as a bound argument. The result is true only when at least one row was
     * removed, so false means either no match or a failure.
     */
    public boolean deleteFavoriteById(int contentId) {
        boolean isSuccessfullyDelete = false;
        final SQLiteDatabase db = getWritableDatabase();
        final String where = String.format("%1$s =?", ID);
        final String[] selectionArgs = {String.valueOf(contentId)};
        try {
            int count = db.delete(TABLE_FAVORITES, where, selectionArgs);
            isSuccessfullyDelete = count > 0;
        } catch (Exception e) {
            manageSQLiteException(e);
        }
        return isSuccessfullyDelete;
    }

    /**
     * Removes every favorite stored with the given compilation value, for example all rows with
     * compilation 7. Returns true when at least one row was removed.
     */
    public boolean deleteFavoriteCompilation(int compilationId) {
        boolean isSuccessfullyDelete = false;
        final SQLiteDatabase db = getWritableDatabase();
        final String where = String.format("%1$s =? ", COMPILATION);
        final String[] selectionArgs = {String.valueOf(compilationId)};
        try {
            int count = db.delete(TABLE_FAVORITES, where, selectionArgs);
            isSuccessfullyDelete = count > 0;
        } catch (Exception e) {
            manageSQLiteException(e);
        }
        return isSuccessfullyDelete;
    }

    /**
     * As in the other favorite methods, the database is opened outside the try.
     */
    public void clearFavorites() {
        final SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(TABLE_FAVORITES, null, null);
        } catch (Exception e) {
            manageSQLiteException(e);
        }
    }

    /**
     * Lock used only by getInstance for its second check.
     */
    private static final Object block = new Object();

    /**
     * Private, so instances come only from getInstance. It takes Presenter's application context,
     * so Presenter must be set up before the first getInstance call.
     */
    private Database() {
        super(Presenter.getInst().getApplicationContext(), DATABASE_NAME, null, VERSION);
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check under block
     * stops two threads that both saw null from each creating an instance.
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

    /**
     * Runs when the database file is first created, and again from onUpgrade after the tables are
     * dropped. Country, Avd, Category and Genre supply their own CREATE statements.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        L.d();
        db.execSQL(Country.getSql());
        db.execSQL(Avd.getSql());
        db.execSQL(Category.getSql());
        db.execSQL(Genre.getSql());
        db.execSQL(SQL_CACHER);
        db.execSQL(SQL_VK_AVATARS);
        db.execSQL(SQL_LOCAL_HISTORY);
        db.execSQL("CREATE TABLE statistic_table (_id INTEGER PRIMARY KEY, event BLOB);");
        db.execSQL(SQL_FAVORITES);
        // The download tables use IF NOT EXISTS because onUpgrade does not drop them. They and
        // their rows survive a version change, and this statement must not fail when they already
        // exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_download_video_info (video_id INTEGER, user_id INTEGER, download_id INTEGER, content_id INTEGER, data BLOB,status INTEGER, local_path TEXT, content_size INTEGER, connection_type INTEGER, date INTEGER, PRIMARY KEY (video_id,user_id));");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_download_content_info (content_id INTEGER, user_id INTEGER, data BLOB, PRIMARY KEY (content_id,user_id));");
        db.execSQL(DownloadsInfoProvider.TRIGGER_AFTER_VIDEO_DELETED_SQL);
    }

    /**
     * Does no migration: every listed table is dropped and onCreate rebuilds it empty. Cache,
     * history, favorites, countries and ad records are therefore lost on any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        L.d("New version: ", newVersion, " VERSION: ", VERSION, " Old version: ", oldVersion);
        db.execSQL("DROP TABLE IF EXISTS country");
        db.execSQL("DROP TABLE IF EXISTS avd");
        db.execSQL("DROP TABLE IF EXISTS category");
        db.execSQL("DROP TABLE IF EXISTS genre");
        db.execSQL("DROP TABLE IF EXISTS " + Database.TABLE_CACHER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCAL_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + Database.TABLE_VK_AVATARS);
        db.execSQL("DROP TABLE IF EXISTS statistic_table");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        onCreate(db);
    }

    /**
     * A stored version higher than VERSION is handled like an upgrade and rebuilds the same
     * tables.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Handles every caught database error. If the free-space check itself throws, only that
     * exception is logged and the original one goes no further. When DiskHelper reports less than
     * 5000, the view is sent message 2000 instead of logging. Otherwise the error is logged and
     * reported through GAHelperKids.sendError.
     */
    private static void manageSQLiteException(Exception e) {
        final Context context = Presenter.getInst().getApplicationContext();
        final long available_space;
        try {
            available_space = DiskHelper.getDbAvailableSpace();
        } catch (Exception exc) {
            L.e(exc);
            return;
        }
        if (available_space < 5000) {
            Presenter.getInst().sendViewMessage(2000);
        } else {
            L.e(e);
            Bundle data = new Bundle();
            data.putString("Exception", Log.getStackTraceString(e));
            data.putString("Available_space", available_space + "Kbytes");
            File f = context.getDatabasePath(DATABASE_NAME);
            data.putString("DB_PATH", f.getAbsolutePath());
            data.putBoolean("is_db_exists", f.exists());
            data.putString("db_size", "" + (f.length() / 1024) + "Kbytes");
            GAHelperKids.sendError("Database Error", e);
        }
    }

    @Override
    public void clearSessionData() {
    }

    /**
     * Turns any key into a digest string: URL-encode it with UTF-8, hash the encoded bytes with
     * MD5, and write the 16 digest bytes as 32 lowercase hex characters. If MD5 is unavailable,
     * the decimal String.hashCode is used instead, which can carry a leading minus sign. Equal
     * inputs always give equal keys, which lets saves and lookups find the same row.
     */
    private String hashKey(String url) {
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String md5url;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // After URL encoding, the string holds only ASCII characters, so getBytes gives the
            // same bytes whatever the platform's default charset.
            mDigest.update(url.getBytes());
            final byte[] md5Bytes = mDigest.digest();
            md5url = bytesToHexString(md5Bytes);
        } catch (NoSuchAlgorithmException e) {
            md5url = String.valueOf(url.hashCode());
        }
        return md5url;
    }

    /**
     * Writes each byte as two lowercase hex digits. 0xFF & b maps the signed byte into 0..255, so
     * -1 becomes 255 and prints "ff". A value below 16, such as 10, prints "a" and gets a leading
     * '0' to become "0a".
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            final String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

}
