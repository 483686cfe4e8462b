/*
 * Persists WatchHistory records, singly or in batches, and can clear its session data.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.WatchHistory;

public interface IDatabase {

    //
    // previous watch
    //

    int updateWatchHistory(WatchHistory val);

    WatchHistory[] getWatchHistories();

    void clearSessionData();

    void addWatchHistroies(WatchHistory[] data);

}
