/*
 * Per-user record of a downloadable content item, stored in a SQLite table keyed by content id and
 * user id. The item's ShortContentInfo is kept in that table as a marshalled Parcel BLOB. The
 * record converts between a Cursor row, ContentValues for writing, and a Parcel for passing
 * between components. DownloadStatusService reads these records to build one status per content
 * item.
 */
package ru.valvonex.kids.model.downloads;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import ru.valvonex.framework.model.value.ShortContentInfo;

public class DownloadContentInfo implements Parcelable {
    public static final String CONTENT_ID = "content_id";
    public static final String USER_ID = "user_id";
    public static final String DATA = "data";

    public static final String TABLE = "table_download_content_info";

    /**
     * Table-qualified column names, for queries that name columns together with another table.
     */
    public static final String FULL_CONTENT_ID = TABLE + '.' + CONTENT_ID;
    public static final String FULL_USER_ID = TABLE + '.' + USER_ID;

    /**
     * The key is the pair (content_id, user_id), so the same content can have one row per user. IF
     * NOT EXISTS makes it harmless to run this statement again.
     */
    public static final String SQL_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + CONTENT_ID + " INTEGER, "
                    + USER_ID + " INTEGER, "
                    + DATA + " BLOB, "
                    + "PRIMARY KEY (" + CONTENT_ID + "," + USER_ID + ")" + ");";

    public ShortContentInfo contentInfo;
    public int contentId;
    public int userId;

    public DownloadContentInfo() {
    }

    /**
     * Reads userId, contentId, contentInfo in the same order writeToParcel writes them.
     */
    public DownloadContentInfo(Parcel parcel) {
        userId = parcel.readInt();
        contentId = parcel.readInt();
        contentInfo = parcel.readParcelable(ShortContentInfo.class.getClassLoader());
    }

    public DownloadContentInfo(Cursor cursor) {
        final Parcel parcel = Parcel.obtain();
        // The row must hold a DATA blob, because its length is read straight away.
        final byte[] data = cursor.getBlob(cursor.getColumnIndex(DownloadContentInfo.DATA));
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        // The two ids come from their own columns; the blob holds only contentInfo.
        this.userId = cursor.getInt(cursor.getColumnIndex(DownloadContentInfo.USER_ID));
        this.contentId = cursor.getInt(cursor.getColumnIndex(DownloadContentInfo.CONTENT_ID));
        this.contentInfo = parcel.readParcelable(ShortContentInfo.class.getClassLoader());
        parcel.recycle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(contentId);
        dest.writeParcelable(contentInfo, flags);
    }

    public static final Creator<DownloadContentInfo> CREATOR = new Creator<DownloadContentInfo>() {
        @Override
        public DownloadContentInfo createFromParcel(Parcel parcel) {
            return new DownloadContentInfo(parcel);
        }

        @Override
        public DownloadContentInfo[] newArray(int size) {
            return new DownloadContentInfo[size];
        }
    };

    public ContentValues getContentValues() {
        final Parcel parcel = Parcel.obtain();
        // Only contentInfo goes into the blob. writeParcelable prefixes it with its class name so
        // the Cursor constructor can read it back with readParcelable.
        parcel.writeParcelable(contentInfo, 0);
        final ContentValues contentValues = new ContentValues();
        contentValues.put(USER_ID, userId);
        // The key column takes contentInfo.id, not the contentId field. contentInfo must therefore
        // be set, and its id decides which row is written.
        contentValues.put(CONTENT_ID, contentInfo.id);
        contentValues.put(DATA, parcel.marshall());
        parcel.recycle();

        return contentValues;
    }
}
