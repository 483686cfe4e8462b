/*
 * Fetches the videos of one selection and posts them to the view as message 1008; when the request
 * fails the error is logged and an empty array is posted.
 */
package ru.valvonex.kids.model.runnables;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.Requester;

public class LoaderSelection implements Loadable<ShortContentInfo> {
	private final int selectionId;

	public LoaderSelection(int selectionId) {
		this.selectionId = selectionId;
	}

	@Override
	public void run() {
		final ShortContentInfo[] contentInfos = getContent();
		Presenter.getInst().sendViewMessage(1008, contentInfos);
	}

	@Override
	public ShortContentInfo[] getContent() {
		ShortContentInfo [] contentInfos;
		try {
			contentInfos = Requester.getSelection(selectionId, "AVOD");
		} catch (Exception e) {
			L.e(e);
			contentInfos = new ShortContentInfo[0];
		}
		return contentInfos;
	}
}
