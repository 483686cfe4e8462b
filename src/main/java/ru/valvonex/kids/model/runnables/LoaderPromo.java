/*
 * Fills the promos of a shared main catalog info with the first page of promos, sending the
 * session only when a user exists. It posts nothing on success; on failure it posts message 1092,
 * logs the exception and leaves promos unchanged.
 */
package ru.valvonex.kids.model.runnables;

import com.hippoapp.asyncmvp.core.Presenter;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.MainCatalogInfoListener;
import ru.valvonex.kids.model.Promo;
import ru.valvonex.kids.model.Requester;

public class LoaderPromo implements Runnable {
	private MainCatalogInfoListener.MainCatalogInfo mainCatalogInfo;

	public LoaderPromo(MainCatalogInfoListener.MainCatalogInfo mainCatalogInfo) {
		this.mainCatalogInfo = mainCatalogInfo;
	}

	@Override
	public void run() {
		try {
			mainCatalogInfo.promos = getPromos();
		} catch (Exception e) {
			Presenter.getInst().sendViewMessage(1092);
			L.e(e);
		}
	}

	private Promo[] getPromos() throws IOException, JSONException {
		final int page = 0;
		final int PAGE_SIZE = 20;
		// Page 0 with size 20 gives the range 0 to 19, the end being PAGE_SIZE - 1.
		final int startPage = page * PAGE_SIZE;
		final User user =  UserController.getInstance().getExistUser();

		return user == null ?
				Requester.getPromo(startPage, PAGE_SIZE-1) :
				Requester.getPromo(startPage, PAGE_SIZE-1, user.session);
	}
}
