/*
 * Runnable that upserts one watch-history record: it tries an update and, when that changes no
 * rows, inserts the record as a one-element batch.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.WatchHistory;

public class UpdateWatchHistory implements Runnable {

    private IDatabase mDB;
    private final WatchHistory watchHistory;

    public UpdateWatchHistory(final WatchHistory watchHistory, final IDatabase db) {
        this.watchHistory = watchHistory;
        mDB = db;
    }

    @Override
    public void run() {
        int result = mDB.updateWatchHistory(watchHistory);
        if (result == 0) {
            //значит такой записи нет...
            //Добавлим
            mDB.addWatchHistroies(new WatchHistory[] {watchHistory});
        }
    }
}
