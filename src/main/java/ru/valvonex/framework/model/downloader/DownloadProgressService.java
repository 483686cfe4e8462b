/*
 * Polls every DownloadManager download on its own HandlerThread and hands the rows, as a list of
 * DownloadStatus, to the subclass's onDownloadStatusUpdate. Each start command triggers an
 * immediate update. While the subclass returns true, the handler reschedules itself 500 ms later.
 * When it returns false, the service tries to stop with the latest start id and quits the thread
 * if the stop succeeds.
 */
package ru.valvonex.framework.model.downloader;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadProgressService extends Service {
	private static final String TAG = DownloadProgressService.class.getName();
	private static final int UPDATE_TIME = 500;

	private static final int MSG_UPDATE = 1;

	private HandlerThread mUpdateThread;
	private Handler mUpdateHandler;
	/**
	 * Keeps the newest start id: stopSelfResult fails if a later start arrived, so that request is
	 * not cut off.
	 */
	private int mLastStartId;

	@Override
	public void onCreate() {
		super.onCreate();

		mUpdateThread = new HandlerThread(TAG + "-UpdateThread");
		mUpdateThread.start();

		mUpdateHandler = new Handler(mUpdateThread.getLooper(), mUpdateCallback);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);

		mLastStartId = startId;
		update();

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mUpdateThread.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void update() {
		// Removing the pending MSG_UPDATE first keeps at most one update queued at a time.
		mUpdateHandler.removeMessages(MSG_UPDATE);
		mUpdateHandler.obtainMessage(MSG_UPDATE).sendToTarget();
	}

	private void updateDelayed() {
		mUpdateHandler.removeMessages(MSG_UPDATE);
		mUpdateHandler.sendMessageDelayed(
				mUpdateHandler.obtainMessage(MSG_UPDATE), UPDATE_TIME);
	}

	private boolean queryStatuses() {
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		DownloadManager.Query query = new DownloadManager.Query();
		// All five statuses are included, so rows of every state are reported.
		query.setFilterByStatus(DownloadManager.STATUS_FAILED
				| DownloadManager.STATUS_PAUSED
				| DownloadManager.STATUS_PENDING
				| DownloadManager.STATUS_RUNNING
				| DownloadManager.STATUS_SUCCESSFUL);

		Cursor cursor = dm.query(query);

		if (cursor == null) {
			// A null cursor counts as inactive, so the service stops.
			return false;
		} else {
			List<DownloadStatus> statuses = new ArrayList<DownloadStatus>(
					cursor.getCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				statuses.add(new DownloadStatus(cursor));
				cursor.moveToNext();
			}

			cursor.close();

			return onDownloadStatusUpdate(statuses);
		}
	}

	private Handler.Callback mUpdateCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean isActive = queryStatuses();
			if (isActive) {
				updateDelayed();
			} else {
				// If a newer start id exists, the stop fails and that start's own queued update
				// keeps polling going.
				if (stopSelfResult(mLastStartId)) {
					mUpdateThread.quit();
				}
			}
			return true;
		}
	};

	/**
	 * @return isActive
	 */
	protected abstract boolean onDownloadStatusUpdate(
			List<DownloadStatus> statuses);
}
