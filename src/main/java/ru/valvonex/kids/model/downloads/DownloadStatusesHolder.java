/*
 * Process-wide holder of the latest video and content status lists produced by
 * DownloadStatusService. update replaces both lists as passed and sends view message 6302. Both
 * getters return null until the first update, and the DownloadStatusesUtils lookups allow for
 * that.
 */
package ru.valvonex.kids.model.downloads;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.List;

public class DownloadStatusesHolder {
    private static DownloadStatusesHolder sInstance = new DownloadStatusesHolder();

    public static DownloadStatusesHolder getInstance() {
        return sInstance;
    }

    private List<DownloadVideoStatus> mVideoStatuses;
    private List<DownloadContentStatus> mContentStatuses;

    private DownloadStatusesHolder() {
    }

    public void update(List<DownloadVideoStatus> videoStatuses, List<DownloadContentStatus> contentStatuses) {
        mVideoStatuses = videoStatuses;
        mContentStatuses = contentStatuses;

        Presenter.getInst().sendViewMessage(6302);
    }

    public List<DownloadVideoStatus> getVideoStatuses() {
        return mVideoStatuses;
    }

    public List<DownloadContentStatus> getContentStatuses() {
        return mContentStatuses;
    }

}
