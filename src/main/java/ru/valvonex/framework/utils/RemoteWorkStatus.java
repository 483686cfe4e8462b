/*
 * Carries a volatile login-in-progress flag, posted to the presenter as view message 10000.
 */
package ru.valvonex.framework.utils;

import com.hippoapp.asyncmvp.core.Presenter;

public class RemoteWorkStatus {

    public volatile boolean isLogining = false;

    public void send() {
        Presenter.getInst().sendViewMessage(10000, this);
    }

}
