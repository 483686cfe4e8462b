/*
 * Fills a shared main catalog info by handing a LinearExecutor, in this order, the promo loader,
 * the popular-catalog loader for page 0 and a runnable that posts the info to the view as message
 * 1004.
 */
package ru.valvonex.kids.model.runnables;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.kids.model.MainCatalogInfoListener;

public class MainCatalogInfoLoader implements Runnable {
	
	private MainCatalogInfoListener.MainCatalogInfo mInfo;
	
	public MainCatalogInfoLoader(MainCatalogInfoListener.MainCatalogInfo info) {
		mInfo = info;
	}
	
	/**
	 * All three steps share mInfo, so the posted object is the one the two loaders filled.
	 */
	private Runnable senderRunnable = new Runnable() {
		@Override
		public void run() {
			Presenter.getInst().sendViewMessage(1004, mInfo);
		}
	};

	@Override
	public void run() {
		new LinearExecutor(getLoaders()).execute();
	}
	
	public Runnable[] getLoaders() {
		final List<Runnable> runnables = new ArrayList<>();
		runnables.add(new LoaderPromo(mInfo));
		runnables.add(new LoaderCatalogInfoPopular(mInfo.catalogInfoPop, 0));
		runnables.add(senderRunnable);
		final Runnable[] result = new Runnable[runnables.size()];
        return runnables.toArray(result);
	}

}
