/*
 * Runs one status pass each time UpdateService calls onUpdate, reconciling the stored video
 * download records with DownloadManager. Each record is sorted by its state. Downloading records
 * are checked against DownloadManager for progress, pause or failure. Failed records, and
 * downloaded records whose file is gone, are removed together with their DownloadManager entries
 * and files. The per-video statuses then yield one status per content item, and both lists are
 * published through DownloadStatusesHolder. The returned flag is true when any record was pending,
 * processing, downloading, failed or marked to remove.
 */
package ru.valvonex.kids.model.downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.hippoapp.asyncmvp.core.Presenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.valvonex.framework.utils.L;

public class DownloadStatusService extends UpdateService {
    private static String TAG = DownloadStatusService.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Recreated at the start of each onUpdate and used later by remove, so remove only works when
     * called from within onUpdate.
     */
    private DownloadsInfoProvider mDownloadInfoProvider;

    @Override
    protected boolean onUpdate() {
        boolean notifyWorker = false;

        mDownloadInfoProvider = new DownloadsInfoProvider();
        final DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        final List<DownloadVideoInfo> infos = mDownloadInfoProvider.getVideos();

        //распределяем инфо
        final List<DownloadVideoInfo> videoInfosDownloading = new ArrayList<>();

        List<DownloadVideoInfo> removeInfos = new ArrayList<>();
        // Holds the per-video statuses that are published and from which the content statuses
        // below are derived. Failed and removed videos never enter this list.
        final List<DownloadVideoStatus> videoStatuses = new ArrayList<>(infos.size());

        for (DownloadVideoInfo videoInfo : infos) {
            // a completely downloaded video whose file is gone is marked for removal
            if (videoInfo.status == DownloadVideoStatus.STATUS_DOWNLOADED) {
                final String path = videoInfo.localPath;

                // A downloaded record with a null path is left as downloaded.
                if (path != null) {
                    if (!isFileExists(path)) {
                        // Only the in-memory status changes; the record is removed below instead
                        // of being saved with this status.
                        videoInfo.status = DownloadVideoStatus.STATUS_TO_REMOVE;
                    }
                }
            }

            final int status = videoInfo.status;
            switch (status) {
                case DownloadVideoStatus.STATUS_PENDING:
                case DownloadVideoStatus.STATUS_PROCESSING:
                    notifyWorker = true;
                    videoStatuses.add(new DownloadVideoStatus(videoInfo, status));
                    break;
                case DownloadVideoStatus.STATUS_DOWNLOADING:
                    notifyWorker = true;
                    videoInfosDownloading.add(videoInfo);
                    break;
                case DownloadVideoStatus.STATUS_DOWNLOADED:
                    videoStatuses.add(new DownloadVideoStatus(videoInfo, status));
                    break;
                case DownloadVideoStatus.STATUS_FAILED:
                    // There is no break, so a failed record sends message 1032 to the view and
                    // then also takes the removal branch.
                    Presenter.getInst().sendViewMessage(1032, 0);
                case DownloadVideoStatus.STATUS_TO_REMOVE:
                    notifyWorker = true;
                    removeInfos.add(videoInfo);
                    break;
            }
        }

        final long[] downloadIds = getDownloadIds(videoInfosDownloading);
        // getDownloadIds never returns null; the length check skips the query when no record is
        // downloading.
        if (downloadIds != null && downloadIds.length > 0) {
            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadIds);
            final Cursor statusCursor = dm.query(query);

            if (statusCursor != null) {
                // Rows come back in DownloadManager's order, so each row is matched to its record
                // by download id, not by position. A downloading record that has no row gets no
                // status in this pass.
                statusCursor.moveToFirst();

                while (!statusCursor.isAfterLast()) {
                    final DMDownloadStatus dmDownloadStatus = new DMDownloadStatus(statusCursor);
                    final DownloadVideoInfo info = getVideoInfoByDownloadId(videoInfosDownloading, dmDownloadStatus.downloadId);
                    if (dmDownloadStatus.isFailed()) {
                        L.dTag(TAG, "DM download failed - " + info.video_id);
                        // The failure is saved and the record is left out of this pass. The next
                        // pass finds it failed, notifies the view and removes it.
                        info.status = DownloadVideoStatus.STATUS_FAILED;

                        mDownloadInfoProvider.updateVideo(info);
                    } else {
                        final DownloadVideoStatus downloadStatus = new DownloadVideoStatus();

                        downloadStatus.videoId = info.video_id;
                        downloadStatus.content_id = info.content_id;
                        downloadStatus.downloadId = dmDownloadStatus.downloadId;
                        // Falls back to the stored size when DownloadManager has no total yet. For
                        // example, bytesTotal -1 with contentSize 40,000,000 gives 40,000,000.
                        downloadStatus.bytesTotal = dmDownloadStatus.bytesTotal > 0 ? dmDownloadStatus.bytesTotal : info.contentSize;
                        downloadStatus.bytesDownloaded = dmDownloadStatus.bytesDownloaded;

                        if (dmDownloadStatus.status == DownloadManager.STATUS_SUCCESSFUL) {
                            // A successful row shows full progress, while the record itself stays
                            // downloading; DownloadCompleteReceiver is what moves it to
                            // processing.
                            downloadStatus.bytesDownloaded = downloadStatus.bytesTotal;
                        }


                        // 2 - downloading, 7 - paused
                        downloadStatus.status = DownloadVideoStatus.STATUS_DOWNLOADING;

                        // DownloadManager's pending, running and successful states all stay
                        // reported as downloading; only paused changes the result.
                        if (dmDownloadStatus.status == DownloadManager.STATUS_PAUSED) {
                            downloadStatus.status = DownloadVideoStatus.STATUS_PAUSED;
                        }

                        videoStatuses.add(downloadStatus);
                    }

                    statusCursor.moveToNext();
                }

                statusCursor.close();
            }
        }

        final List<DownloadContentInfo> contentInfos = mDownloadInfoProvider.getContentInfos();

        final List<DownloadContentStatus> contentStatuses = new ArrayList<>();

        if (contentInfos != null) {
            for (DownloadContentInfo info : contentInfos) {
                final DownloadContentStatus status = new DownloadContentStatus(info.contentId);
                // A video item is looked up by using its content id as a video id. It gets a
                // content status only when such a video status exists.
                if (info.contentInfo.isVideo) {
                    final DownloadVideoStatus videoStatus = DownloadStatusesUtils.getDownloadStatusByVideoId(videoStatuses, info.contentId);

                    if (videoStatus != null) {
                        status.bytesTotal = videoStatus.bytesTotal;
                        status.bytesDownloaded = videoStatus.bytesDownloaded;

                        // Processing has no case here, so such an item keeps status 0,
                        // STATUS_PENDING, with its byte counts copied over.
                        switch (videoStatus.status) {
                            case DownloadVideoStatus.STATUS_PENDING:
                                status.status = DownloadContentStatus.STATUS_PENDING;
                                break;
                            case DownloadVideoStatus.STATUS_DOWNLOADING:
                                status.status = DownloadContentStatus.STATUS_DOWNLOADING;
                                break;
                            case DownloadVideoStatus.STATUS_DOWNLOADED:
                                status.status = DownloadContentStatus.STATUS_COMPLETELY_DOWNLOADED;
                                break;
                            case DownloadVideoStatus.STATUS_PAUSED:
                                status.status = DownloadContentStatus.STATUS_PAUSED;
                                break;
                        }

                        contentStatuses.add(status);
                    }
                } else {
                    // Any other item collects every video status with a matching content_id and
                    // adds up their bytes.
                    final List<DownloadVideoStatus> downloadStatuses = DownloadStatusesUtils.getDownloadStatusesByContentId(videoStatuses, info.contentId);
                    if (downloadStatuses != null && downloadStatuses.size() != 0) {
                        final int size = downloadStatuses.size();

                        int completelyCount = 0;
                        int loadingCount = 0;
                        for (DownloadVideoStatus downloadVideoStatus : downloadStatuses) {
                            status.bytesDownloaded += downloadVideoStatus.bytesDownloaded;
                            status.bytesTotal += downloadVideoStatus.bytesTotal;

                            if (downloadVideoStatus.status == DownloadVideoStatus.STATUS_DOWNLOADING) {
                                loadingCount++;
                            } else if (downloadVideoStatus.status == DownloadVideoStatus.STATUS_DOWNLOADED) {
                                completelyCount++;
                            }

                            // The decision is remade after each video, so the result after the
                            // last video, with the final counts, is the one kept. Example with
                            // total_contents 10: three videos all downloaded gives completelyCount
                            // 3 equal to size, so partly downloaded. With one of them downloading,
                            // the item is downloading. With all ten downloaded, it is completely
                            // downloaded. Two downloaded plus one paused gives pending.
                            if (loadingCount > 0) {
                                status.status = DownloadContentStatus.STATUS_DOWNLOADING;
                            } else if (completelyCount > 0 && completelyCount == info.contentInfo.total_contents) {
                                status.status = DownloadContentStatus.STATUS_COMPLETELY_DOWNLOADED;
                            } else if (completelyCount == size) {
                                status.status = DownloadContentStatus.STATUS_PARTLY_DOWNLOADED;
                            } else {
                                status.status = DownloadContentStatus.STATUS_PENDING;
                            }
                        }
                    } else {
                        // An item with no video statuses still gets a content status, pending,
                        // unlike a video item, which gets none.
                        status.status = DownloadContentStatus.STATUS_PENDING;
                    }

                    contentStatuses.add(status);
                }
            }
        }

        // Deletes the failed and to-remove records from DownloadManager, from storage and from
        // disk.
        remove(removeInfos);

        DownloadStatusesHolder.getInstance().update(videoStatuses, contentStatuses);

        return notifyWorker;
    }


    /**
     * Linear scan that returns the first record with this download id, or null.
     */
    private DownloadVideoInfo getVideoInfoByDownloadId(List<DownloadVideoInfo> videoInfos, long downloadId) {
        DownloadVideoInfo videoInfo = null;
        for (DownloadVideoInfo downloadVideoInfo : videoInfos) {
            if (downloadVideoInfo.downloadId == downloadId) {
                videoInfo = downloadVideoInfo;
                break;
            }
        }

        return videoInfo;
    }

    private long[] getDownloadIds(List<DownloadVideoInfo> videoInfos) {
        final int size = videoInfos.size();
        final long[] result = new long[size];

        for (int i = 0; i < size; i++) {
            result[i] = videoInfos.get(i).downloadId;
        }
        return result;
    }

    private boolean isFileExists(String path) {
        final File file = new File(path);
        return file.exists();
    }

    /**
     * DownloadManager entries and stored records are removed, and the view is sent message 6301
     * with the video ids. Only then are the files deleted, on a separate thread that onUpdate does
     * not wait for.
     */
    private void remove(final List<DownloadVideoInfo> infos) {
        if (infos == null || infos.size() == 0) return;

        final int size = infos.size();

        final int[] videoIds = new int[size];
        final long[] downloadIds = new long[size];

        for (int i = 0; i < size; i++) {
            videoIds[i] = infos.get(i).video_id;
            downloadIds[i] = infos.get(i).downloadId;
        }

        final DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Removing a DownloadManager entry also cancels that download and deletes the file it
        // downloaded.
        dm.remove(downloadIds);
        mDownloadInfoProvider.removeVideosByVideoIds(videoIds);

        Presenter.getInst().sendViewMessage(6301, videoIds);

        new Thread() {
            @Override
            public void run() {
                for (DownloadVideoInfo info : infos) {
                    deleteFileIfExists(info.localPath);
                }
            }
        }.start();

    }

    /**
     * Null or empty paths are skipped, and a delete that fails is only logged, either as false or
     * from the catch.
     */
    private void deleteFileIfExists(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                final File file = new File(path);
                boolean deleted = file.delete();
                L.dTag(TAG, "File deleted:" + deleted + " " + path);
            }
        } catch (Exception e) {
            L.dTag(TAG, "File:" + path + " cannot be deleted");
        }
    }
}
