/*
 * Loads every episode of one content item. With no seasons it pages through season 0; otherwise it
 * pages through each listed season in order and concatenates the results. An exception in any
 * season discards everything gathered and returns null.
 */
package ru.valvonex.kids.model.runnables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.Requester;

public class EpisodesFullLoaderTask extends AbstractEpisodesLoader {
    private ShortContentInfo mContentInfo;

    public EpisodesFullLoaderTask(ShortContentInfo contentInfo) {
        mContentInfo = contentInfo;
    }

    @Override
    protected Video[] doInBackground(Void... voids) {
        Video[] result = null;
        try {
            int seasonCount = mContentInfo.seasons_count;
            if (seasonCount == 0) {
                List<Video> videos = downloadSeason(0);
                Video[] videosArray = new Video[videos.size()];
                result = videos.toArray(videosArray);
            } else {
                // total_contents only sizes the list up front; the final size is whatever the
                // requests return.
                List<Video> allVideos = new ArrayList<Video>(mContentInfo.total_contents);
                for (int season : mContentInfo.seasons) {
                    List<Video> seasonVideos = downloadSeason(season);
                    allVideos.addAll(seasonVideos);
                }
                Video[] videosArray = new Video[allVideos.size()];
                result = allVideos.toArray(videosArray);
            }
        } catch (Exception e) {
            L.e("Error:" + e);
        }
        return result;
    }

    private List<Video> downloadSeason(int season) throws IOException, JSONException {
        boolean canLoadNext = true;
        // Pages of 100 with inclusive bounds: page 0 asks for 0..99, page 1 for 100..199. Paging
        // stops after the first page that is null or shorter than 100, so a season of exactly 200
        // items costs a third request.
        int STEP = 100;
        int i = 0;
        ArrayList<Video> allVideos = new ArrayList<Video>();
        while (canLoadNext) {
            int from = i * STEP;
            int to = from + STEP - 1;
            Video[] buffer = Requester.getVideoFromCompilation(mContentInfo.id, season, from, to);
            if (!BaseUtils.isEmpty(buffer)) {
                allVideos.addAll(new ArrayList<Video>(Arrays.asList(buffer)));
            }
            i += 1;
            canLoadNext = (buffer != null) && (buffer.length == STEP);
        }
        return allVideos;
    }
}
