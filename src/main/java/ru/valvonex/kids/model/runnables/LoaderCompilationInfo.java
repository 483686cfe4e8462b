/*
 * Fetches the short info of one compilation by its id on whatever thread runs it and posts it to
 * the view as message 1010; a failed request is logged and nothing is posted.
 */
package ru.valvonex.kids.model.runnables;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.Requester;

public class LoaderCompilationInfo implements Runnable {
	private final int contentId;

	public LoaderCompilationInfo(int contentId) {
		this.contentId = contentId;
	}

	@Override
	public void run() {
		final ShortContentInfo contentInfo = getContent();
		if (contentInfo != null) {
			Presenter.getInst().sendViewMessage(1010, contentInfo);
		}
	}

	/**
	 * Returns null when the request throws, which run treats as no result.
	 */
	public ShortContentInfo getContent() {
		ShortContentInfo contentInfo = null;
		try {
			contentInfo = Requester.getCompilationInfo(contentId);
		} catch (Exception e) {
			L.e(e);
		}
		return contentInfo;
	}

}
