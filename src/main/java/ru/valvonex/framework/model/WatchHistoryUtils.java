/*
 * Copies watch progress from WatchHistory records onto content items by matching ids. addWatchTime
 * binary-searches the history for each BaseContentInfo and copies watch_time and duration.
 * fillWatchTimeVideos loads the histories from the database, scans them linearly for each Video
 * and copies watch_time only.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.WatchHistory;
import ru.valvonex.framework.utils.L;

public class WatchHistoryUtils {

	private static int EMPTY_ID = -1; 
	public static void addWatchTime(final BaseContentInfo[] infos, final WatchHistory[] items) {
		for (final BaseContentInfo item : infos) {
			addWatchTimeIfFind(item, items);
		}
	}

	// бинарный поиск по истории, отсортированной по id
	private static int addWatchTimeIfFind(final BaseContentInfo item, final WatchHistory[] items) {
		// Requires items sorted by ascending id. With ids 3, 7, 9 and target 5, middle 7 sets
		// right to 1, middle 3 sets left to 1, the loop ends and -1 is returned.
		int findedId = EMPTY_ID;
		int id = item.id;
		int left = 0, right = items.length;
		while (left < right) {
			int middle = left + (right - left) / 2;
			WatchHistory history = items[middle];
			int middleId = history.id;
			if (id == middleId) {
				findedId = items[middle].id;
				item.watch_time = items[middle].watch_time;
				item.duration_minutes = items[middle].duration;
				L.d("history contentInfo.watch_time:", item.watch_time);
                L.d("history contentInfo.duration_minutes:", item.duration_minutes);
				break;
			} else {
				if (id > middleId) {
					left = middle + 1;
				} else {
					right = middle;
				}
			}
		}
		return findedId;
	}

	public static void fillWatchTimeVideos(final Video[] items, final IDatabase database) {
		final WatchHistory[] histories = database.getWatchHistories();
		for (Video item : items) {
            fillWatchTimeVideo(item, histories);
		}
	}

    private static void fillWatchTimeVideo(final Video item, WatchHistory[] histories) {
        // The first matching record wins, and a video without a record keeps its current
        // watch_time.
        for (WatchHistory history : histories) {
            if(history.id == item.id){
                item.watch_time = history.watch_time;
                break;
            }
        }
    }


}
