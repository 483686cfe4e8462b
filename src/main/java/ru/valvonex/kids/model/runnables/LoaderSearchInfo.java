/*
 * Loads one page of 20 search results for the search word held in a shared SearchInfo, appends
 * them and posts the SearchInfo as message 1019.
 */
package ru.valvonex.kids.model.runnables;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.model.SearchInfo;

public class LoaderSearchInfo implements Loadable<ShortContentInfo> {
	private final SearchInfo mSearchInfo;
	protected final int page;

	public LoaderSearchInfo(SearchInfo searchInfo, int page) {
		mSearchInfo = searchInfo;
		this.page = page;
	}

	@Override
	public void run() {
		// Skips the run if another load is in progress, or if this page or a later one is already
		// loaded or being loaded, so a second loader for the same page does nothing.
		final boolean mayBeLoading = !mSearchInfo.isLoading && mSearchInfo.lastLoadedPage < page && mSearchInfo.loadingPage < page;
		if (mayBeLoading) {
			mSearchInfo.isLoading = true;
			mSearchInfo.loadingPage = page;
			final ShortContentInfo[] contentInfos = getContent();
			mSearchInfo.addItems(contentInfos);
			mSearchInfo.lastLoadedPage = page;
			mSearchInfo.isLoading = false;
			Presenter.getInst().sendViewMessage(1019, mSearchInfo);
		}
	}

	@Override
	public ShortContentInfo[] getContent() {
		ShortContentInfo [] contentInfos;
		try {
			// Page 1 gives the inclusive range 20 to 39.
			final int from = page * 20;
			final int to = from + 20 - 1;
			contentInfos = Requester.getVideoSearch(mSearchInfo.getSearchWord(), from, to);
		} catch (Exception e) {
			mSearchInfo.canLoadingElse = false;
			contentInfos = new ShortContentInfo[0];
		}
		// Fewer than 20 results, or the empty array after an error, ends further paging through
		// canLoadingElse.
		if (contentInfos.length < 20) {
			mSearchInfo.canLoadingElse = false;
		}
		return contentInfos;
	}
}
