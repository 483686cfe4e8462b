/*
 * Sends the push token to the server with the current session, the device timezone and the default
 * locale's language code; a failure is only logged and not retried.
 */
package ru.valvonex.kids.model.runnables;

import java.util.Locale;

import ru.valvonex.framework.model.BaseRequester;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.utils.Utils;

public class SenderToken implements Runnable{

	private final String mPushToken;

	public SenderToken(String pushToken){
		mPushToken = pushToken;
	}

	@Override
	public void run() {
		// Session, timezone and language are read before the request; a null session is passed
		// when no user exists.
		final String session = getSession();
		final String timezone = Utils.getTimezone();
		final String locale = Locale.getDefault().getLanguage();

		try{
			BaseRequester.sendUserInfo(session, timezone, locale, mPushToken);
		} catch (Exception ex) {
			L.e(ex);
		}
	}

	private String getSession(){
		User user = UserController.getInstance().getExistUser();
		return user == null ? null : user.session;
	}

}
