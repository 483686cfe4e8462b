/*
 * Builds subscription data for the current user, stores it in FvodController and posts it to the
 * view as message 1101; any exception instead posts message 1092 and is logged.
 */
package ru.valvonex.kids.model.runnables;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.billing.BillingRequester;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.model.fvod.FvodData;

public class LoaderFvodData implements Runnable {
	public static final String TAG = LoaderFvodData.class.getSimpleName();

	@Override
	public void run() {
		try {
			User user = UserController.getInstance().getExistUser();
			final FvodData data = new FvodData();
			// Without a user the new FvodData is still stored and posted, without options or
			// products being requested.
			if (user != null) {
				data.options = BillingRequester.requestFvodOptions(user);
				data.products = BillingRequester.getProducts();
			}

			FvodController.getInstance().setFvodData(data);

			Presenter.getInst().sendViewMessage(1101, data);
		} catch (Exception e) {
			Presenter.getInst().sendViewMessage(1092);
			L.e(e);
		}
	}
}
