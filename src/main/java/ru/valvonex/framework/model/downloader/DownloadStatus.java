/*
 * Parcelable snapshot of one DownloadManager row: its id, status, byte counts, local URI text and
 * reason code. It is built from a positioned cursor, from a Parcel, or empty for manual filling.
 */
package ru.valvonex.framework.model.downloader;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class DownloadStatus implements Parcelable {

	public long downloadId;
	public int status;
	public long bytesDownloaded;
	public long bytesTotal;
	public String localPath;
	public int reason;

	/**
	 * A pending download counts as downloading as well as a running one.
	 */
	public boolean isDownloading() {
		return status == DownloadManager.STATUS_RUNNING
				|| status == DownloadManager.STATUS_PENDING;
	}

	public boolean isSuccessful() {
		return status == DownloadManager.STATUS_SUCCESSFUL;
	}

	public boolean isFailed() {
		return status == DownloadManager.STATUS_FAILED;
	}

	public DownloadStatus() {
	}

	/**
	 * Reads the cursor's current row; the caller must position the cursor first. localPath holds
	 * the COLUMN_LOCAL_URI string as-is.
	 */
	public DownloadStatus(Cursor cursor) {
		this.downloadId = cursor.getLong(cursor
				.getColumnIndex(DownloadManager.COLUMN_ID));
		this.status = cursor.getInt(cursor
				.getColumnIndex(DownloadManager.COLUMN_STATUS));
		this.bytesDownloaded = cursor
				.getLong(cursor
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		this.bytesTotal = cursor.getLong(cursor
				.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		this.localPath = cursor.getString(cursor
				.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
		this.reason = cursor.getInt(cursor
				.getColumnIndex(DownloadManager.COLUMN_REASON));
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; the two methods must be
	 * changed together.
	 */
	public DownloadStatus(Parcel parcel) {
		this.downloadId = parcel.readLong();
		this.status = parcel.readInt();
		this.bytesDownloaded = parcel.readLong();
		this.bytesTotal = parcel.readLong();
		this.localPath = parcel.readString();
		this.reason = parcel.readInt();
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

	public static final Parcelable.Creator<DownloadStatus> CREATOR = new Parcelable.Creator<DownloadStatus>() {
		@Override
		public DownloadStatus createFromParcel(Parcel source) {
			return new DownloadStatus(source);
		}

		@Override
		public DownloadStatus[] newArray(int size) {
			return new DownloadStatus[size];
		}
	};
}
