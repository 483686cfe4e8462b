/*
 * Pulls every favorite video of one compilation page by page, marks each as favorite and
 * repeatedly posts the growing list to the view as message 1031. run takes the per-season path
 * when the compilation's season totals report season contents, and otherwise loads season 0. Both
 * paths keep requesting until a response comes back empty; getVideos turns an exception into an
 * empty array, so a failed request also ends the loop.
 */
package ru.valvonex.kids.model.runnables;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.SeasonContent;
import ru.valvonex.framework.model.value.SeasonContentTotal;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.Requester;

public class LoaderFavoritesSeasons implements Runnable {

	private final ShortContentInfo mContentInfo;

	public LoaderFavoritesSeasons(ShortContentInfo contentInfo){
		mContentInfo = contentInfo;
	}

	@Override
	public void run() {

		int id = mContentInfo.id;
		final SeasonContentTotal seasonContentTotal = mContentInfo.seasons_content_total;
		if (seasonContentTotal.hasSeasonContents()) {
			loadSeasonsContent(id, seasonContentTotal);
		} else {
			loadNoSeasonsContent(id);
		}

	}

	private void loadSeasonsContent(int id, SeasonContentTotal seasonContentTotal) {
		Video[] videos;
		int from;
		int to;
		// One list accumulates across all seasons, so each message carries everything loaded so
		// far, not just the last page.
		List<Video> videosList = new ArrayList<>();

		boolean hasVideos;
		final SeasonContent[] seasonContents = seasonContentTotal.getSeasonContents();
		for (SeasonContent seasonContent : seasonContents) {
			// Season names are parsed as integers; a non-numeric name throws NumberFormatException
			// out of run.
			int season = Integer.parseInt(seasonContent.name);
			from = 0;
			to = 19;
			do {
				videos = getVideos(id, season, from, to);
				if (ArrayUtils.isEmpty(videos)) {
					hasVideos = false;
				} else {
					// to is inclusive, so each next request starts after the previous one ended:
					// 0–19, then 20–39, and so on.
					from = to + 1;
					to = from + 19;
					hasVideos = true;
					//видео помечаем сразу избранным
					for (Video video : videos) {
						video.isFavorite = true;
						videosList.add(video);
					}
					//а затем отправляем весь накопленный список
					Presenter.getInst().sendViewMessage(1031, videosList);
				}

			} while (hasVideos);
		}
	}

	private void loadNoSeasonsContent(int id) {
		Video[] videos;
		int season = 0;
		int from;
		int to;
		List<Video> videosList = new ArrayList<>();

		boolean hasVideos;
		from = 0;
		// Without seasons pages hold 40 items: 0–39, then 40–79, and so on until a request comes
		// back empty.
		to = 39;
		do {
			videos = getVideos(id, season, from, to);
			if (ArrayUtils.isEmpty(videos)) {
				hasVideos = false;
			} else {
				from = to + 1;
				to = from + 39;
				hasVideos = true;
				//видео помечаем сразу избранным
				for (Video video : videos) {
					video.isFavorite = true;
					videosList.add(video);
				}
				//а затем отправляем весь накопленный список
				Presenter.getInst().sendViewMessage(1031, videosList);
			}

		} while (hasVideos);

	}

	/**
	 * Any exception is logged and returned as an empty array, which both loops treat as the end of
	 * the data.
	 */
	private Video[] getVideos(int id, int season, int from, int to) {
		Video [] videos;
		try {
			videos = Requester.getFavoritesVideoFromCompilation(
					id,
					season,
					from,
					to,
					"AVOD",
					getSession());
		} catch (Exception e) {
			L.e(e);
			videos = new Video[0];
		}
		return videos;
	}

	private String getSession() {
		User user = UserController.getInstance().getExistUser();
		return user == null ? null : user.session;
	}
}
