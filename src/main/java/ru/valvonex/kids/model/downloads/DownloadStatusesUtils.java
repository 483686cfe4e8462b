/*
 * Lookup helpers over download status lists. They search either the lists last published in
 * DownloadStatusesHolder or a list passed in, as DownloadStatusService does while it builds new
 * lists. Each lookup is a linear scan.
 */
package ru.valvonex.kids.model.downloads;

import java.util.ArrayList;
import java.util.List;

public class DownloadStatusesUtils {
    public static DownloadVideoStatus getDownloadStatusByVideoId(int videoId) {
        final List<DownloadVideoStatus> downloadVideoStatuses = DownloadStatusesHolder.getInstance().getVideoStatuses();
        return getDownloadStatusByVideoId(downloadVideoStatuses, videoId);
    }

    /**
     * Returns the first status with this video id, or null when the list is null or has no match.
     */
    public static DownloadVideoStatus getDownloadStatusByVideoId(List<DownloadVideoStatus> downloadVideoStatuses, int videoId) {
        if (downloadVideoStatuses != null) {
            for (DownloadVideoStatus status : downloadVideoStatuses) {
                if (status.videoId == videoId) {
                    return status;
                }
            }
        }

        return null;
    }

    /**
     * Also returns null before the holder's first update. A video item lacks a status whenever no
     * matching video status existed during the last pass.
     */
    public static DownloadContentStatus getContentStatus(int contentId) {
        final List<DownloadContentStatus> statuses = DownloadStatusesHolder.getInstance().getContentStatuses();

        if (statuses != null) {
            for (DownloadContentStatus status : statuses) {
                if (status.contentId == contentId) {
                    return status;
                }
            }
        }

        return null;
    }

    /**
     * Returns null for a null list but an empty list when nothing matches; DownloadStatusService
     * checks for both.
     */
    public static List<DownloadVideoStatus> getDownloadStatusesByContentId(List<DownloadVideoStatus> downloadVideoStatuses, int contentId) {
        if (downloadVideoStatuses == null) return null;

        final List<DownloadVideoStatus> filteredDownloadVideoStatuses = new ArrayList<>();

        for (DownloadVideoStatus status : downloadVideoStatuses) {
            if (status.content_id == contentId) filteredDownloadVideoStatuses.add(status);
        }

        return filteredDownloadVideoStatuses;
    }
}
