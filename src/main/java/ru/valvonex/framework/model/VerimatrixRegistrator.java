/*
 * Makes sure a user session exists. A stored user's session is checked with BaseRequester.getUser.
 * If there is no stored user, or the check returns null or throws, the device id is used to log in
 * through Verimatrix, with registration as the fallback. A verified session sends view message
 * 6306, while a new login stores the user in UserController and sends 6202 and then 6306.
 */
package ru.valvonex.framework.model;

import android.content.Context;

import com.hippoapp.asyncmvp.core.Presenter;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.PaidUtils;

public class VerimatrixRegistrator implements Runnable {
	@Override
	public void run() {
		User existUser = UserController.getInstance().getExistUser();
		if (existUser == null) {
			authorize();
		} else {
			checkSessionAndAuthorize(existUser.session);
		}
	}
	
	private void checkSessionAndAuthorize(final String session) {
		User user = null;
		try {
			user = BaseRequester.getUser(session);
		} catch (Exception e) {
			L.e(e);
		}
		if (user != null) {
			Presenter.getInst().sendViewMessage(6306);
		} else {
			authorize();
		}
	}
	
	private String getDeviceId(){
		final Context context = Presenter.getInst().getApplicationContext();
		String deviceId = PaidUtils.getDeviceId(context);
		return deviceId;
	}
	
	private void authorize() {
		String deviceId = getDeviceId();
		boolean isAuthorize = authorizeByVerimatix(deviceId);
		if (isAuthorize) {
			Presenter.getInst().sendViewMessage(6202);
			Presenter.getInst().sendViewMessage(6306);
		}
	}
	
	/**
	 * Registration is tried only when login returns null. An IOException or JSONException from
	 * either call is logged and leaves the result false, so no view messages are sent.
	 */
	private boolean authorizeByVerimatix(final String deviceId) {
		User user=null;
		boolean isAuthorize = false;
		try {
			user = BaseRequester.loginByVerimatrix(deviceId);
			if (user == null) {
				user = BaseRequester.reguisterByVerimatrix(deviceId);
				if(user == null)
					return false;
			}
		} catch (IOException e) {
			L.ee(e);
		} catch (JSONException e) {
			L.ee(e);
		}
		if (user != null) {
			UserController.getInstance().setVerimatrixUser(user);
			isAuthorize = true;
		}
		return isAuthorize;
	}
}
