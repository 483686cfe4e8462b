/*
 * Handles DownloadManager's completion broadcast for a single download id. It reads that
 * download's row. If the download succeeded and the matching video record is still downloading, it
 * checks the file on disk and marks the record processing. A background thread then runs
 * VideoFileProcessor and saves the record as downloaded or failed. A missing file marks the record
 * failed straight away; every other outcome leaves the records unchanged.
 */
package ru.valvonex.kids.model.downloads;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;

import ru.valvonex.framework.utils.L;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    private final static String TAG = DownloadCompleteReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        L.dTag(TAG, "Recieve");
        // Falls back to -1 when the broadcast carries no id; a row is handled only if the query
        // returns one.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        final DownloadsInfoProvider downloadsInfoProvider = new DownloadsInfoProvider();

        final DownloadManager mgr = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = mgr.query(query);

        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
            } else {
                // The row is copied into DMDownloadStatus before the cursor is closed, because a
                // closed cursor can't be read.
                DMDownloadStatus dmDownloadStatus = new DMDownloadStatus(cursor);
                cursor.close();

                if (dmDownloadStatus.status == DownloadManager.STATUS_SUCCESSFUL) {
                    // Only a record still in the downloading state moves on, so a repeated
                    // broadcast for a record already processing or downloaded does nothing.
                    final DownloadVideoInfo dInfo = downloadsInfoProvider.getVideoByDownloadId(dmDownloadStatus.downloadId);
                    // 2 - loading, 3 - processing, 4 - completely downloaded, 5 - failed
                    if (dInfo != null && dInfo.status == DownloadVideoStatus.STATUS_DOWNLOADING) {
                        // The file checked is the path kept in the video record, not the URI that
                        // DownloadManager reports.
                        final File file = new File(dInfo.localPath);

                        if (file.exists()) {
                            dInfo.status = DownloadVideoStatus.STATUS_PROCESSING;
                            downloadsInfoProvider.updateVideo(dInfo);
                        } else {
                            dInfo.status = DownloadVideoStatus.STATUS_FAILED;
                            downloadsInfoProvider.updateVideo(dInfo);

                            return;
                        }

                        // Processing runs on its own thread, not in onReceive. goAsync keeps the
                        // broadcast open after onReceive returns, until the thread writes status 4
                        // or 5.
                        final PendingResult pendingResult = goAsync();
                        new Thread() {
                            @Override
                            public void run() {
                                final boolean result = VideoFileProcessor.processFile(file);

                                if (result) {
                                    // After processing succeeds, playback switches to the local
                                    // file. contentSize is read from the processed file, and
                                    // DownloadSizeCalcAsync later sums this value for downloaded
                                    // videos.
                                    dInfo.iviFile.url = dInfo.localPath;
                                    dInfo.iviFile.isLocalStorage = true;
                                    dInfo.contentSize = file.length();

                                    dInfo.status = DownloadVideoStatus.STATUS_DOWNLOADED;
                                    downloadsInfoProvider.updateVideo(dInfo);
                                } else {
                                    dInfo.status = DownloadVideoStatus.STATUS_FAILED;
                                    downloadsInfoProvider.updateVideo(dInfo);
                                }
                                // Both branches reach this call, which ends the broadcast that
                                // goAsync kept open.
                                pendingResult.finish();
                            }
                        }.start();
                    }
                }
            }
        }
    }

}
