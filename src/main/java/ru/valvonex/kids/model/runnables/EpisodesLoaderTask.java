/*
 * Fetches one inclusive range of episodes, from..to, of a single season of a content item on a
 * background thread, for the listener set on the base class.
 */
package ru.valvonex.kids.model.runnables;

import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.Requester;

public class EpisodesLoaderTask extends AbstractEpisodesLoader {
    private int from;
    private int to;
    private int contentId;
    private int season;

    public EpisodesLoaderTask(int contentId, int season, int from, int to) {
        this.contentId = contentId;
        this.season = season;
        this.from = from;
        this.to = to;
    }

    @Override
    protected Video[] doInBackground(Void... voids) {
        Video[] episodes = null;
        try {
            episodes = Requester.getVideoFromCompilation(contentId, season, from, to);
        } catch (Exception e) {
            L.e(e);
            // On failure the listener gets an empty array rather than null.
            episodes = new Video[] {};
        }
        return episodes;
    }
}
