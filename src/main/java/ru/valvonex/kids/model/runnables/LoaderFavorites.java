/*
 * Loads the next page of 20 favorites for the current user into a shared FavoritesInfo and posts
 * that object to the view as message 1029. getContent turns the stored page number into an
 * inclusive item range, and run then advances the page, appends the items and refreshes the
 * subscription flag from FvodController.
 */
package ru.valvonex.kids.model.runnables;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.FavoritesInfo;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.model.fvod.FvodController;

public class LoaderFavorites implements Loadable<ShortContentInfo> {

	private final FavoritesInfo mFavoritesInfo;

	public LoaderFavorites(FavoritesInfo favoritesInfo) {
		mFavoritesInfo = favoritesInfo;
	}

	@Override
	public void run() {
		mFavoritesInfo.setLoading(true);
		ShortContentInfo [] contentInfos = getContent();
		// A short page, including the empty array returned on failure, switches further loading
		// off.
		if (contentInfos.length < 20) {
			mFavoritesInfo.setCanLoadElse(false);
		}

		int page = mFavoritesInfo.getPage();
		mFavoritesInfo.setPage(++page);
		mFavoritesInfo.setLoading(false);
		mFavoritesInfo.addItems(contentInfos);
		mFavoritesInfo.setHasSubscription(FvodController.getInstance().isFvodActive());

		Presenter.getInst().sendViewMessage(1029, mFavoritesInfo);
	}

	@Override
	public ShortContentInfo[] getContent() {
		ShortContentInfo [] contentInfos;
		try {
			// Page 2 gives items 40 to 59; the end index is inclusive.
			final int from = mFavoritesInfo.getPage() * 20;
			final int to = from + 20 - 1;

			contentInfos = Requester.getFavorites(getSession(), from, to);
		} catch (Exception e) {
			L.e(e);
			contentInfos = new ShortContentInfo[0];
		}
		return contentInfos;
	}

	private String getSession() {
		User user = UserController.getInstance().getExistUser();
		// With no existing user the session is null.
		return user == null ? null : user.session;
	}
}
