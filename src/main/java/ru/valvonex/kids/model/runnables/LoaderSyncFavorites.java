package ru.valvonex.kids.model.runnables;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.favorites.FavoritesManager;
import ru.valvonex.kids.model.Requester;

public class LoaderSyncFavorites implements Loadable<ShortContentInfo> {

	private int FROM = 0;
	/**
	 * Fetches favorites 0 to 1000 in a single request.
	 */
	private int TO = 1000;

	@Override
	public void run() {
		// Under the lock of the user's own adds and removals, so that none made while the list is
		// fetched is undone by the list fetched before it.
		synchronized (FavoritesManager.class) {
			final ShortContentInfo[] contentInfos;
			try {
				contentInfos = Requester.getFavorites(getSession(), FROM, TO);
			} catch (Exception e) {
				L.e(e);
				return;
			}
			// Local favorites are replaced by the response; a failed request leaves them as they are.
			FavoritesManager.clearFavorites();
			FavoritesManager.addFavorites(contentInfos);
		}
	}

	@Override
	public ShortContentInfo[] getContent() {
		final String session = getSession();
		ShortContentInfo [] contentInfos;
		try {
			contentInfos = Requester.getFavorites(session, FROM, TO);
		} catch (Exception e) {
			L.e(e);
			contentInfos = new ShortContentInfo[0];
		}
		return contentInfos;
	}

	private String getSession() {
		User user = UserController.getInstance().getExistUser();
		return user == null ? null : user.session;
	}
}
