/*
 * Holds download progress for one content item, with static helpers that find or drop entries in
 * an array of statuses by contentId. Null arrays and non-positive ids are rejected up front, and
 * null entries are skipped.
 */
package ru.valvonex.framework.model.value;

import ru.valvonex.framework.utils.ArrayUtils;

public class DownloadStatus {

	public int contentId;
	public int status;
	public int reason;
    public long bytesDownloaded;
    public long bytesTotal;
	/** id запроса на скачивание */
	public long downloadRequestId = 0;

	public DownloadStatus() {
	}

	/**
	 * A linear scan that returns the first status whose contentId matches.
	 */
	public static DownloadStatus getStatusByContentId(int item, DownloadStatus[] inProgress) {
		if(inProgress == null || item <= 0) {
			return null;
		}

		for(DownloadStatus status : inProgress) {
			if(status != null && item == status.contentId) {
				return status;
			}
		}
		return null;
	}

	public static void removeElement(int item, DownloadStatus[] inProgress) {
		if(inProgress == null || item <= 0) {
			return;
		}

		// i follows the position of the current element so that the matching index can be handed
		// to ArrayUtils.remove.
		int i = 0;
		for(DownloadStatus status : inProgress) {
			if(status != null && item == status.contentId) {
				ArrayUtils.remove(inProgress, i);
			}
			++i;
		}

	}
}
