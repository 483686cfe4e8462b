/*
 * Keeps the videos of one content item grouped by season, so a paged list can show and extend one
 * season at a time. The constructor parses each season name as an integer, makes one empty
 * SeasonVideo bucket per season and selects the first season as current. Without seasons it uses a
 * single bucket under key 0 and a larger page size. The lookups here (getItems, isLoading,
 * canLoadElse) all read the bucket of currentSeason. Callers fill a bucket through
 * SeasonVideo.addVideos and track paging in its volatile fields, which other threads may read.
 */
package ru.valvonex.kids.model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.framework.model.value.SeasonContent;
import ru.valvonex.framework.model.value.SeasonContentTotal;
import ru.valvonex.framework.model.value.Video;

public class SeasonsInfo implements Info<Video> {

    /**
     * Sentinel for "no season chosen": getSeasonVideo returns null while currentSeason holds it,
     * even if a bucket exists.
     */
    public static final int DEFAULT_SEASON = -1;
    public static final int DEFAULT_PAGE = 0;
    public static final int PAGE_SIZE_20 = 20;
    public static final int PAGE_SIZE_40 = 40;
    public static final int NO_SEASONS = 0;

    /**
     * With seasons this is the season number used as the bucket key. Without seasons the bucket is
     * always key 0, and this value only picks the page key inside it.
     */
    public volatile int currentSeason = DEFAULT_SEASON;
    public final int contentId;
    private boolean isNoSeasons = false;
    private boolean isLoadOnlyFavorites = false;
    private SparseArray<SeasonVideo> items = new SparseArray<SeasonVideo>();

    public SeasonsInfo(int contentId, SeasonContentTotal seasonContentTotal, boolean isLoadOnlyFavorites) {
        this.isLoadOnlyFavorites = isLoadOnlyFavorites;
        this.contentId = contentId;
        if (seasonContentTotal.hasSeasonContents()) {
            SeasonContent[] seasonContents = seasonContentTotal.getSeasonContents();
            // Every season name must parse as an integer, or the constructor throws
            // NumberFormatException. The first entry in the array becomes the current season,
            // whatever its number.
            currentSeason = Integer.parseInt(seasonContents[0].name);
            for (SeasonContent seasonContent : seasonContents) {
                int season = Integer.parseInt(seasonContent.name);
                // Two entries with the same name map to one key, so the later empty bucket
                // replaces the earlier one.
                items.put(season, new SeasonVideo(season));
            }
        } else {
            // Without seasons, currentSeason and the single bucket both use key 0, which getSeason
            // depends on.
            isNoSeasons = true;
            currentSeason = NO_SEASONS;
            items.put(NO_SEASONS, new SeasonVideo(currentSeason));
        }
    }

    @Override
    public Video[] getItems() {

        Video[] result;

        SeasonsInfo.SeasonVideo seasonVideo = getSeason();

        if (seasonVideo == null) {
            result = new Video[0];
        } else {
            if (isNoSeasons) {
                // The page key inside the single bucket is currentSeason times 40. For example,
                // currentSeason 0 reads key 0 and currentSeason 2 reads key 80.
                int season = currentSeason * getPageSize();
                result = seasonVideo.getVideos(season);
            } else {
                result = seasonVideo.getVideos();
            }
        }
        return result;
    }

    @Override
    public boolean hasItems() {
        // True after construction, because every path puts at least one bucket; it turns false
        // only after clear().
        return items.size() > 0;
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public String getSort() {
        return "NO_SORT";
    }

    public void setCurrentSeason(int season) {
        currentSeason = season;
    }

    public SeasonVideo getSeasonVideo() {
        // Unlike getSeason, returns null for the DEFAULT_SEASON sentinel.
        return currentSeason == DEFAULT_SEASON ? null : getSeason();
    }

    public boolean isNoSeasons() {
        return isNoSeasons;
    }

    public int getPageSize() {
        // 40 items per page without seasons, 20 per page for a season.
        if (isNoSeasons) {
            return PAGE_SIZE_40;
        } else {
            return PAGE_SIZE_20;
        }
    }

    public boolean isLoading() {
        SeasonVideo seasonVideo = getSeason();
        // A missing bucket, for example after clear() or for a season number that was never built,
        // reads as not loading.
        return seasonVideo == null ? false : seasonVideo.isLoading;
    }

    public boolean canLoadElse() {
        SeasonVideo seasonVideo = getSeason();
        return seasonVideo == null ? false : seasonVideo.canLoadingElse;
    }

    /**
     * Returns null when currentSeason has no bucket; the callers above treat that as empty or
     * idle.
     */
    private SeasonVideo getSeason() {
        SeasonVideo seasonVideo = null;
        if (isNoSeasons) {
            seasonVideo = items.get(NO_SEASONS);
        } else {
            seasonVideo = items.get(currentSeason);
        }
        return seasonVideo;
    }

    public boolean isLoadOnlyFavorites() {
        return isLoadOnlyFavorites;
    }

    /**
     * One season's videos, stored as lists keyed by an int (the season number, or a page key when
     * there are no seasons), plus paging state that callers update directly.
     */
    public class SeasonVideo {
        public volatile boolean isLoading = false;
        public volatile boolean canLoadingElse = true;
        public volatile int loadingPage = -1;
        public volatile int lastLoadedPage = 0;

        private int season;
        public SparseArray<List<Video>> sparseArrayVideos = new SparseArray<List<Video>>();

        public SeasonVideo(int season) {
            this.season = season;
        }

        public int getSeason() {
            return season;
        }

        public void addVideos(Video[] videos) {
            addVideos(season, videos);
        }

        /**
         * Appends to any list already stored under the key, keeping arrival order, and creates the
         * list on first use. Calling it twice with the same array adds the videos twice.
         */
        public void addVideos(int key, Video[] videos) {
            List<Video> list = sparseArrayVideos.get(key);
            if (list == null) {
                list = new ArrayList<Video>();
            }
            for (Video v : videos) {
                list.add(v);
            }

            sparseArrayVideos.put(key, list);
        }

        public Video[] getVideos() {
            return getVideos(season);
        }

        /**
         * Copies the list into a new array, so callers cannot change the stored list through it. A
         * key with no list gives an empty array, never null.
         */
        public Video[] getVideos(int key) {
            Video[] array;
            List<Video> list = sparseArrayVideos.get(key);
            if (list == null) {
                array = new Video[0];
            } else {
                array = new Video[list.size()];
                list.toArray(array);
            }
            return array;
        }
    }

}
