/*
 * Snapshot of one video's download progress, built from a stored DownloadVideoInfo and a status
 * code. The STATUS_ constants are the same codes the provider stores and queries in the video
 * table's status column.
 */
package ru.valvonex.kids.model.downloads;

public class DownloadVideoStatus {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_PROCESSING = 3;
    public static final int STATUS_DOWNLOADED = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_TO_REMOVE = 6;
    public static final int STATUS_PAUSED = 7;

    public int videoId;
    public int content_id;
    public int status;
    public long downloadId;
    public long bytesDownloaded;
    public long bytesTotal;
    public int reason;

    public DownloadVideoStatus() {
    }

    /**
     * PROCESSING and DOWNLOADED are treated as complete, so bytesDownloaded is set to the full
     * content size. For any other status it stays 0. downloadId and reason keep their defaults.
     */
    public DownloadVideoStatus(DownloadVideoInfo downloadVideoInfo, int downloadStatus) {
        videoId = downloadVideoInfo.video_id;
        content_id = downloadVideoInfo.content_id;
        bytesTotal = downloadVideoInfo.contentSize;
        status = downloadStatus;

        if (downloadStatus == STATUS_PROCESSING || downloadStatus == STATUS_DOWNLOADED) {
            bytesDownloaded = downloadVideoInfo.contentSize;
        }
    }
}
