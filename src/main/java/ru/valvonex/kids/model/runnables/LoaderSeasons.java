/*
 * Loads the next page of videos for the selected season of a compilation into a shared SeasonsInfo
 * and posts it to the view as message 1012. getContent works out the season and range, and
 * getVideoFromCompilation fetches either only the user's favorites or the full page, marking
 * favorites and saving them locally. The result is then added to the season's video holder. An
 * exception during the fetch yields an empty page, which ends further loading for that season.
 */
package ru.valvonex.kids.model.runnables;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.model.SeasonsInfo;
import ru.valvonex.kids.model.database.Database;

public class LoaderSeasons implements Runnable {
	private final SeasonsInfo mSerialInfo;

	public LoaderSeasons(SeasonsInfo info) {
		mSerialInfo = info;
	}

	@Override
	public void run() {
		final SeasonsInfo info = getContent();
		Presenter.getInst().sendViewMessage(1012, info);
	}

	public SeasonsInfo getContent() {
		final SeasonsInfo.SeasonVideo seasonVideo = mSerialInfo.getSeasonVideo();
		// With no season holder nothing is loaded, and run still posts the unchanged info.
		if (seasonVideo == null) {
			return mSerialInfo;
		} else {
			seasonVideo.isLoading = true;
		}

		final int id = mSerialInfo.contentId;

		final int season;
		int from;
		// Without seasons, season 0 is requested and the offset is currentSeason times the page
		// size. With seasons, the offset is the season's loaded page count times the page size, so
		// 2 loaded pages of 20 give the range 40 to 59.
		if (mSerialInfo.isNoSeasons()){
			season = 0;
			from = mSerialInfo.currentSeason*mSerialInfo.getPageSize();
		} else {
			season = mSerialInfo.currentSeason;
			from = seasonVideo.lastLoadedPage*mSerialInfo.getPageSize();
		}

		int to = from + mSerialInfo.getPageSize() - 1;

		final Video[] videos = getVideoFromCompilation(
				id,
				season,
				from,
				to,
				mSerialInfo.isLoadOnlyFavorites());

		if (ArrayUtils.isEmpty(videos)) {
			seasonVideo.canLoadingElse = false;
		} else {
			if (videos.length < mSerialInfo.getPageSize()) {
				seasonVideo.canLoadingElse = false;
			} else {
				seasonVideo.canLoadingElse = true;
			}
			// Without seasons the videos are placed at their offset; otherwise they are appended.
			if (mSerialInfo.isNoSeasons()) {
				seasonVideo.addVideos(from, videos);
			} else {
				seasonVideo.addVideos(videos);
			}
			seasonVideo.lastLoadedPage++;
		}

		seasonVideo.isLoading = false;
		return mSerialInfo;
	}

	public Video[] getVideoFromCompilation(int id, int season, int from, int to, boolean isLoadOnlyFavorites) {
		Video [] videos;
		try {
			// Favorite videos are requested only when the compilation is stored as a favorite in
			// the local database.
			boolean isFavorite = Database.getInstance().getFavoriteById(id) != null;
			Video[] favoriteVideos;
			if (isFavorite) {
				favoriteVideos = getFavoriteVideos(id, season, from, to);
			} else {
				favoriteVideos = new Video[0];
			}
			if (isLoadOnlyFavorites) {
				videos = favoriteVideos;
			} else {
				videos = Requester.getVideoFromCompilation(
						id,
						season,
						from,
						to,
						"AVOD");
				if (!ArrayUtils.isEmpty(favoriteVideos)) {
					//помечаем избранные
					fillFavorites(favoriteVideos, videos);
					//добавляем в базу
					addToDatabase(favoriteVideos);
				}
			}
		} catch (Exception e) {
			L.e(e);
			videos = new Video[0];
		}
		return videos;
	}

	private Video[] getFavoriteVideos(int id, int season, int from, int to) {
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

	private void fillFavorites(Video[] souruceArray, Video[] destinationArray) {
		for (Video src : souruceArray) {
			for (Video dest : destinationArray) {
				// Matching is by id, and the break stops at the first match, so each favorite
				// marks at most one destination entry.
				if (src.id == dest.id) {
					dest.isFavorite = true;
					break;
				}
			}
		}
	}

	/**
	 * Each favorite video is wrapped as a ShortContentInfo so the whole batch is saved in one
	 * addFavorites call.
	 */
	private void addToDatabase(Video[] favoriteVideos) {
		final ShortContentInfo[] contentInfos = new ShortContentInfo[favoriteVideos.length];
		for (int i = 0; i < contentInfos.length; i++) {
			contentInfos[i] = new ShortContentInfo(favoriteVideos[i]);
		}
		Database.getInstance().addFavorites(contentInfos);
	}
}
