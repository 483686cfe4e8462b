/*
 * Progress summary for one content item as DownloadStatusService computes it: summed byte counts
 * and one of five codes, pending, downloading, partly downloaded, completely downloaded or paused.
 */
package ru.valvonex.kids.model.downloads;

public class DownloadContentStatus {
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PARTLY_DOWNLOADED = 2;
    public static final int STATUS_COMPLETELY_DOWNLOADED = 3;
    public static final int STATUS_PAUSED = 4;

    public int contentId;
    public long bytesDownloaded;
    public long bytesTotal;
    public int status;

    /**
     * A new instance starts with zero bytes and status 0, which is STATUS_PENDING.
     */
    public DownloadContentStatus(int contentId) {
        this.contentId = contentId;
    }
}
