/*
 * Polls the system DownloadManager every 500 ms on the IntentService worker thread while any
 * tracked download is pending or running. Each poll turns the cursor rows into DownloadStatus
 * objects and passes them to the presenter as view message 6302. onHandleIntent loops on mRunning:
 * queryStatus clears the flag at the start of each poll, and processStatus sets it again for every
 * pending or running row, so the loop ends after a poll that finds none. Completed downloads go
 * through processFile, which prepends 61 random bytes to the file in place, saves the path and
 * size through the subclass database and calls onFileDownloaded.
 */
package ru.valvonex.framework.model.downloader;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.hippoapp.asyncmvp.core.Presenter;

import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.model.IDownloadsDatabase;
import ru.valvonex.framework.model.value.DownloadInfo;
import ru.valvonex.framework.model.value.DownloadStatus;
import ru.valvonex.framework.utils.BaseUtils;

public abstract class BaseDownloadsService extends IntentService {

	/**
	 * Loop flag shared by onHandleIntent, queryStatus and processStatus; every early exit in
	 * queryStatus leaves it false, which ends the loop.
	 */
	private boolean mRunning;
	private String appPackage;
	/**
	 * Static so other code can check it without a service reference; it is true only while
	 * onHandleIntent is looping.
	 */
	public static boolean isServiceRunning = false;
	public BaseDownloadsService(){
		super("BaseDownloadsService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mRunning = true;
		appPackage = getApplicationContext().getPackageName();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {		
		isServiceRunning = true;
		mRunning = true;
		// The database is fetched once per intent and reused for every poll.
		IDownloadsDatabase db = getDatabase();
		while(mRunning){
			try {
				final int UPDATE_DOWNLOAD_INFO_STATUS_TIMEOUT = 500;
				Thread.sleep(UPDATE_DOWNLOAD_INFO_STATUS_TIMEOUT);
				queryStatus(db);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		isServiceRunning = false;
	}
	
	@TargetApi(9)
	private void queryStatus(IDownloadsDatabase database){
		DownloadManager downloadManager = Downloader.getDownloadManager(getApplicationContext());
		// Cleared before any query, so the no-ids, offline and null-cursor paths all stop polling.
		mRunning = false;

		List<DownloadInfo> infos = database.getLocalDownloadsInfo();
		// Keeps only entries with a positive download id, so files already marked
		// ID_FILE_DOWNLOADED (-1) are not queried again.
		infos = getCurrentInfos(infos);
		long[] ids = DownloadInfo.getDownloaderIds(infos);

		if (infos == null || ids == null || ids.length == 0) {
			// An empty array is still sent, so views receive a status update even when nothing is
			// tracked.
			sendStatuses(new DownloadStatus[0]);
		} else {
			if (!BaseUtils
					.isNetworkAvailable(this)) {
				// When offline, no statuses are sent and mRunning stays false, so the service
				// finishes.
				this.hideNotification();
			} else {
				Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(ids));
				if (c != null) {
					// The array is sized to the cursor rows; a row with id <= 0 leaves a null slot
					// because i still advances.
					DownloadStatus[] statuses = new DownloadStatus[c.getCount()];
					c.moveToFirst();
					int i = 0;
					long downloadSize = 0;
					long totalSize = 0;
					String currentDownloadedTitle = ""; 
					while (!c.isAfterLast()) {
						long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
						if (id > 0) {
							DownloadInfo downloadInfo = DownloadInfo.getDownloadInfoById(infos, id);
							BaseContentInfo contentInfo = downloadInfo.contentInfo;
							statuses[i] = new DownloadStatus();
							fillDownloadStatus(c, statuses[i], contentInfo, downloadInfo);
							processStatus(c, statuses[i]);
							// The sums drive the aggregate percentage: 30 MB of 120 MB across rows
							// gives (int)(100f * 30 / 120) = 25.
							downloadSize += statuses[i].bytesDownloaded;
							totalSize += statuses[i].bytesTotal;
							// The titles are joined with ", ", and the final separator is cut off
							// before reporting.
							currentDownloadedTitle += contentInfo.title + ", ";
							if (statuses[i].status == DownloadManager.STATUS_SUCCESSFUL) {
								processFile(downloadInfo);
							}
						}
						c.moveToNext();
						i++;
					}
					sendStatuses(statuses);
					// Progress is reported only while something is still pending or running, and
					// only when this app's package is not the top task; otherwise the notification
					// is hidden.
					if (mRunning) {
						if (!isForeground(appPackage)) {
							// Float arithmetic keeps integer division from truncating the ratio to
							// 0 before scaling.
							int percent = (int) (100f * downloadSize / totalSize);
							currentDownloadedTitle = currentDownloadedTitle.substring(0, currentDownloadedTitle.length() - 2);
							onDownloadProgressUpdate(percent, currentDownloadedTitle, infos);
						} else {
							hideNotification();
						}
					}
					c.close();
				} else {
					sendStatuses(new DownloadStatus[0]);
				}
			}
		}
	}

	/**
	 * Builds a new list instead of filtering in place, so the database's list is left unchanged.
	 */
	private List<DownloadInfo> getCurrentInfos(List<DownloadInfo> infos){
		ArrayList<DownloadInfo> current = new ArrayList<DownloadInfo>();
		for(DownloadInfo info : infos){
			if(info.downloadId > 0){
				current.add(info);
			}
		}

		return current;
	}

	private void sendStatuses(DownloadStatus[] statuses) {
		Presenter.getInst().sendViewMessage(6302,
				statuses);
	}

	protected abstract void onDownloadProgressUpdate(int progress,
			String downloadTitles, List<DownloadInfo> infos);

	@TargetApi(9)
	private void processFile(DownloadInfo downloadInfo) {
		final long id = downloadInfo.downloadId;
		if (id >= 0) {

			DownloadManager.Query query = new DownloadManager.Query();

			query.setFilterById(id);

			DownloadManager dm = Downloader.getDownloadManager(getApplicationContext());
			Cursor cur = dm.query(query);

			// The row is queried again by id, so the status is confirmed before the file is
			// touched.
			if (cur != null && cur.moveToFirst()) {

				SecureRandom random = new SecureRandom();
				byte b[] = new byte[61];
				random.nextBytes(b);

				int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
				if (DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {
					String path = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					try {
						String realPath = Uri.parse(path).getPath();
						// In "rws" mode every write reaches storage synchronously, together with
						// the file metadata.
						RandomAccessFile r = new RandomAccessFile(realPath, "rws");
						final long originalLength = r.length();
						byte[] data = new byte[(int) Math.min(originalLength, 256 * 1024)];
						long pos = originalLength;
						while (pos > 0) {
							int chunk = (int) Math.min(data.length, pos);
							pos -= chunk;
							r.seek(pos);
							r.readFully(data, 0, chunk);
							r.seek(pos + b.length);
							r.write(data, 0, chunk);
						}
						r.seek(0);
						r.write(b);
						// The stored size includes the prefix (original length plus 61);
						// fillDownloadStatus prefers this value over the cursor total.
						final long contentSize = r.length();
						r.close();
						downloadInfo.file.url = realPath;
						downloadInfo.file.isLocalStorage = true;
						IDownloadsDatabase db = getDatabase();
						downloadInfo.contentSize = contentSize;
						// Setting the id to ID_FILE_DOWNLOADED removes the entry from
						// getCurrentInfos in later polls, so the prefix is not added twice.
						downloadInfo.downloadId = Downloader.ID_FILE_DOWNLOADED;
						db.putLocalFile(downloadInfo);
						onFileDownloaded(downloadInfo);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Reached when the row is missing, not successful or the rewrite threw; in each case
			// the notification is hidden.
			hideNotification();
		}
	};

	protected abstract void onFileDownloaded(DownloadInfo downloadInfo);

	protected abstract IDownloadsDatabase getDatabase();

	/**
	 * bytesTotal takes the stored contentSize when it is positive; otherwise it falls back to the
	 * DownloadManager's reported total.
	 */
	private void fillDownloadStatus(Cursor c, DownloadStatus status,
			BaseContentInfo contentInfo, DownloadInfo downloadInfo) {
		status.contentId = contentInfo.id;
		status.bytesDownloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		if (downloadInfo.contentSize > 0) {
			status.bytesTotal = downloadInfo.contentSize;
		} else {
			status.bytesTotal = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		}
		status.status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		status.downloadRequestId = downloadInfo.downloadRequestId;
	}

	/**
	 * Paused and failed rows copy COLUMN_REASON; pending and running rows keep the poll loop
	 * alive; successful rows change nothing here.
	 */
	private void processStatus(Cursor c, DownloadStatus info) {
		switch (info.status) {
		case DownloadManager.STATUS_PAUSED:
		case DownloadManager.STATUS_FAILED: {
			int errorCode = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
			info.reason = errorCode;
		}
			break;
		case DownloadManager.STATUS_PENDING:

		{
			mRunning = true;
		}
			break;
		case DownloadManager.STATUS_RUNNING: {
			mRunning = true;
		}
			break;

		case DownloadManager.STATUS_SUCCESSFUL:
				break;
		}
	}

	/**
	 * Compares the package of the top activity in the most recent task with the given package.
	 */
	public boolean isForeground(String myPackage){
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List< ActivityManager.RunningTaskInfo > runningTaskInfo = manager.getRunningTasks(1); 

        ComponentName componentInfo = runningTaskInfo.get(0).topActivity; 
        
        return componentInfo.getPackageName().equals(myPackage); 
	}

	protected abstract void hideNotification();
}
