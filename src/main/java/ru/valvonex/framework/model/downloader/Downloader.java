/*
 * Static helpers around the system DownloadManager. startDownload checks for an http or https URL,
 * enqueues a hidden, notification-free request that allows Wi-Fi or mobile networks but not
 * roaming, and targets the external cache directory. The file name comes from the URL with its
 * extension removed. The returned id is saved in the database. cancelDownload removes both the
 * database rows and the DownloadManager entries for content that still has an active id.
 */
package ru.valvonex.framework.model.downloader;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.hippoapp.asyncmvp.core.Presenter;

import java.io.File;
import java.util.ArrayList;

import ru.valvonex.framework.model.IDownloadsDatabase;
import ru.valvonex.framework.model.value.DownloadInfo;
import ru.valvonex.framework.utils.L;

public class Downloader {
	public static final String TAG = Downloader.class.getSimpleName();
	public static final int DOWNLOAD_UPDATES_TIME = 500;
	/**
	 * Marks a file that has finished downloading; positive ids mean a download is still tracked by
	 * DownloadManager.
	 */
	public static final int ID_FILE_DOWNLOADED = -1;
	public static final int ID_NOTIFICATION = 101;
	public static final String EXTRA_DOWNLOAD_REQUEST_ID = "EXTRA_DOWNLOAD_REQUEST_ID";

	@TargetApi(9)
	public static void startDownload(IDownloadsDatabase database,
			DownloadInfo downloadInfo) {
		// Returns silently on a null info, file or content, or on a URL that is not http or https.
		if ((downloadInfo == null) || (downloadInfo.file == null)
				|| (downloadInfo.contentInfo == null)
				|| !(URLUtil.isHttpUrl(downloadInfo.file.url) || URLUtil
						.isHttpsUrl(downloadInfo.file.url))) {
			return;
		}

		final String path = downloadInfo.file.url;
		Uri uri = Uri.parse(path);

		Context context = Presenter.getInst().getApplicationContext();

		DownloadManager downloader = getDownloadManager(context);
		File directory = context.getExternalCacheDir();

		L.e("cache file:" + directory.getAbsolutePath());

		if (directory != null) {
			directory.mkdirs();
		}

		String extension = MimeTypeMap.getFileExtensionFromUrl(path);
		String fileName = URLUtil.guessFileName(path, null, null);

		// Strips the extension plus its dot: "clip.mp4" with extension "mp4" keeps its first 8 - 4
		// = 4 characters, which gives "clip".
		if (!TextUtils.isEmpty(extension)) {
			fileName = fileName.substring(0, fileName.length()
					- (extension.length() + 1));
		}

		DownloadManager.Request request = new DownloadManager.Request(uri)
				.setVisibleInDownloadsUi(false)
				.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
				.setAllowedOverRoaming(false)
				.setShowRunningNotification(false)
				.setDestinationUri(
						Uri.fromFile(new File(directory.getAbsolutePath() + "/"
								+ fileName)));

		// The enqueue id is saved so that the polling services can find this download.
		downloadInfo.downloadId = downloader.enqueue(request);
		database.putLocalFile(downloadInfo);
	}

	@TargetApi(9)
	public static void cancelDownload(int[] contentIds, IDownloadsDatabase database, Context context) {
		long[] ids;
		ArrayList<Long> downloadIdsL = new ArrayList<Long>();

		final DownloadManager downloadManager = getDownloadManager(context);
		for (int i = 0; i < contentIds.length; i++) {
			DownloadInfo info = database.getLocalFileInfoById(contentIds[i], true);
			// Only entries with a positive id are cancelled; finished files (-1) are left in
			// place.
			if ((info != null) && (info.downloadId > 0)) {
				database.removeLocalFileFromDb(contentIds[i]);
				downloadIdsL.add(info.downloadId);
			}
		}

		// The ids are copied into a primitive array because DownloadManager.remove takes long
		// values.
		ids = new long[downloadIdsL.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = downloadIdsL.get(i);
		}

		// remove is skipped when nothing matched.
		if (ids.length > 0) {
			downloadManager.remove(ids);
		}
	}

	public static DownloadManager getDownloadManager(Context context) {
		return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}
}
