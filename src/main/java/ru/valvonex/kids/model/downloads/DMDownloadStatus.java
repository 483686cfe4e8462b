/*
 * Snapshot of one DownloadManager row: its id, status, byte counts, local URI and reason code. It
 * is built from a query cursor positioned on a row, can be passed in a Parcel, and groups the
 * DownloadManager status codes into simple checks. DownloadCompleteReceiver and
 * DownloadStatusService both read DownloadManager rows through it.
 */
package ru.valvonex.kids.model.downloads;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class DMDownloadStatus implements Parcelable {
    public long downloadId;
    public int status;
    public long bytesDownloaded;
    public long bytesTotal;
    public String localPath;
    public int reason;

    public DMDownloadStatus() {
    }

    /**
     * The cursor must already be on a row. Columns are found by name, so their order in the result
     * doesn't matter. localPath receives the COLUMN_LOCAL_URI string, which is a URI rather than a
     * plain path.
     */
    public DMDownloadStatus(Cursor cursor) {
        downloadId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        bytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        // DownloadManager reports -1 here while the total size is unknown, and
        // DownloadStatusService then falls back to the stored size.
        bytesTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        localPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every later field.
     */
    public DMDownloadStatus(Parcel parcel) {
        downloadId = parcel.readLong();
        status = parcel.readInt();
        bytesDownloaded = parcel.readLong();
        bytesTotal = parcel.readLong();
        localPath = parcel.readString();
        reason = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(downloadId);
        dest.writeInt(status);
        dest.writeLong(bytesDownloaded);
        dest.writeLong(bytesTotal);
        dest.writeString(localPath);
        dest.writeInt(reason);
    }

    public static final Creator<DMDownloadStatus> CREATOR = new Creator<DMDownloadStatus>() {
        @Override
        public DMDownloadStatus createFromParcel(Parcel source) {
            return new DMDownloadStatus(source);
        }

        @Override
        public DMDownloadStatus[] newArray(int size) {
            return new DMDownloadStatus[size];
        }
    };

    /**
     * Pending and running both count as downloading. A paused download passes none of the three
     * checks.
     */
    public boolean isDownloading() {
        return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING;
    }

    public boolean isSuccessful() {
        return status == DownloadManager.STATUS_SUCCESSFUL;
    }

    public boolean isFailed() {
        return status == DownloadManager.STATUS_FAILED;
    }
}
