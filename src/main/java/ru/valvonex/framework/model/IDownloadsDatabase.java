/*
 * Keeps DownloadInfo records for local files, looked up by a long id and a fromAdv flag and
 * removable by id.
 */
package ru.valvonex.framework.model;

import java.util.ArrayList;

import ru.valvonex.framework.model.value.DownloadInfo;

public interface IDownloadsDatabase {
    //
    // Downloads
    //
    ArrayList<DownloadInfo> getLocalDownloadsInfo();

    void putLocalFile(DownloadInfo downloadInfo);

    DownloadInfo getLocalFileInfoById(long id, boolean fromAdv);

    void removeLocalFileFromDb(long id);
}
