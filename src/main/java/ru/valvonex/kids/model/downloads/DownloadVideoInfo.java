/*
 * Holds one video download record per user and converts it between a Parcel, a row in
 * table_download_video_info and the in-memory object. Scalar fields each map to their own column.
 * iviFile and video are parcelled together into the DATA blob, so the Cursor constructor must read
 * them in the same order that getContentValues writes them. compareTo orders records by season and
 * then episode, and DownloadsInfoProvider relies on it to sort episode lists.
 */
package ru.valvonex.kids.model.downloads;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import ru.valvonex.framework.model.value.IviFile;
import ru.valvonex.framework.model.value.Video;

public class DownloadVideoInfo
        implements Parcelable, Comparable<DownloadVideoInfo> {

    public static final String TABLE = "table_download_video_info";
    public static final String VIDEO_ID = "video_id";
    /**
     * The FULL_ forms qualify the column with the table name. The provider's delete trigger uses
     * them to tell this table's columns apart from old.content_id and old.user_id.
     */
    public static final String FULL_USER_ID = TABLE + ".user_id";
    public static final String USER_ID = "user_id";
    public static final String DOWNLOAD_ID = "download_id";
    public static final String CONTENT_ID = "content_id";
    public static final String FULL_CONTENT_ID = TABLE + ".content_id";
    public static final String DATA = "data";
    public static final String STATUS = "status";
    public static final String CONTENT_SIZE = "content_size";
    public static final String LOCAL_PATH = "local_path";
    public static final String DATE = "date";
    public static final String CONNECTION_TYPE = "connection_type";

    /**
     * The composite primary key allows at most one row per video for each user, so inserting the
     * same video_id and user_id pair a second time fails. DATA stores the parcelled iviFile and
     * video.
     */
    public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + VIDEO_ID + " INTEGER, "
            + USER_ID + " INTEGER, "
            + DOWNLOAD_ID + " INTEGER, "
            + CONTENT_ID + " INTEGER, "
            + DATA + " BLOB,"
            + STATUS + " INTEGER, "
            + LOCAL_PATH + " TEXT, "
            + CONTENT_SIZE + " INTEGER, "
            + CONNECTION_TYPE + " INTEGER, "
            + DATE + " INTEGER, "
            + "PRIMARY KEY (" + VIDEO_ID + "," + USER_ID + "));";

    public static final int CONNECTION_WIFI = 1;
    public static final int CONNECTION_MOBILE = 2;

    public int video_id;
    public int user_id;
    public long downloadId;
    public long contentSize;
    public long date;
    public String localPath;
    /**
     * Compared against the DownloadVideoStatus STATUS_ constants by the provider's queries.
     */
    public int status;
    public int connectionType;

    public IviFile iviFile;
    public Video video;

    public int content_id;

    public DownloadVideoInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later field.
     */
    public DownloadVideoInfo(Parcel parcel) {
        video_id = parcel.readInt();
        user_id = parcel.readInt();
        downloadId = parcel.readLong();
        content_id = parcel.readInt();
        date = parcel.readLong();
        status = parcel.readInt();
        contentSize = parcel.readLong();
        localPath = parcel.readString();
        iviFile = parcel.readParcelable(IviFile.class.getClassLoader());
        video = parcel.readParcelable(Video.class.getClassLoader());
        connectionType = parcel.readInt();
    }

    /**
     * Builds a record from the cursor's current row. The DATA blob goes into a temporary Parcel
     * that yields iviFile and then video, and every other field comes from its own column. The row
     * must have a non-null DATA blob, or bytes.length throws.
     */
    public DownloadVideoInfo(Cursor cursor) {
        Parcel parcel = Parcel.obtain();
        final byte[] bytes = cursor.getBlob(cursor.getColumnIndex(DATA));
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so the parcel must be
        // rewound before anything can be read.
        parcel.setDataPosition(0);
        iviFile = parcel.readParcelable(IviFile.class.getClassLoader());
        video = parcel.readParcelable(Video.class.getClassLoader());
        video_id = cursor.getInt(cursor.getColumnIndex(VIDEO_ID));
        user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));
        downloadId = cursor.getLong(cursor.getColumnIndex(DOWNLOAD_ID));
        content_id = cursor.getInt(cursor.getColumnIndex(CONTENT_ID));
        date = cursor.getLong(cursor.getColumnIndex(DATE));
        status = cursor.getInt(cursor.getColumnIndex(STATUS));
        contentSize = cursor.getLong(cursor.getColumnIndex(CONTENT_SIZE));
        localPath = cursor.getString(cursor.getColumnIndex(LOCAL_PATH));
        connectionType = cursor.getInt(cursor.getColumnIndex(CONNECTION_TYPE));
        // The pooled Parcel is handed back here and must not be used afterwards.
        parcel.recycle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel format that the Parcel constructor reads back.
        dest.writeInt(video_id);
        dest.writeInt(user_id);
        dest.writeLong(downloadId);
        dest.writeInt(content_id);
        dest.writeLong(date);
        dest.writeInt(status);
        dest.writeLong(contentSize);
        dest.writeString(localPath);
        dest.writeParcelable(iviFile, flags);
        dest.writeParcelable(video, flags);
        dest.writeInt(connectionType);
    }

    /**
     * Parcels iviFile and video into bytes for DATA and fills every other column from the fields.
     * DATE is set to the time of this call, not taken from the date field, so each insert or
     * update through this method restamps the row.
     */
    public ContentValues getContentValues() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(iviFile, 0);
        parcel.writeParcelable(video, 0);

        ContentValues values = new ContentValues();
        values.put(VIDEO_ID, video_id);
        values.put(DOWNLOAD_ID, downloadId);
        values.put(CONTENT_ID, content_id);
        // marshall returns a byte array, so the parcel can be recycled afterwards.
        values.put(DATA, parcel.marshall());
        values.put(USER_ID, user_id);
        values.put(DATE, System.currentTimeMillis());
        values.put(STATUS, status);
        values.put(CONTENT_SIZE, contentSize);
        values.put(LOCAL_PATH, localPath);
        values.put(CONNECTION_TYPE, connectionType);
        parcel.recycle();
        return values;
    }

    public static final Parcelable.Creator<DownloadVideoInfo> CREATOR = new Parcelable.Creator<DownloadVideoInfo>() {
        public DownloadVideoInfo createFromParcel(Parcel in) {
            return new DownloadVideoInfo(in);
        }

        public DownloadVideoInfo[] newArray(int size) {
            return new DownloadVideoInfo[size];
        }
    };

    /**
     * Orders records by season and then episode, both ascending, and returns 0 only when both
     * match. Example: season 1 episode 5 sorts before season 2 episode 1, because the seasons
     * differ and 1 < 2. Both records need a non-null video.
     */
    @Override
    public int compareTo(DownloadVideoInfo another) {
        if (video.season != another.video.season) {
            return video.season > another.video.season ? 1 : -1;
        } else {
            if (video.episode != another.video.episode) {
                return video.episode > another.video.episode ? 1 : -1;
            } else {
                return 0;
            }
        }
    }
}
