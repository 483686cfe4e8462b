/*
 * Wraps a replaceable Messenger. Each send builds a Message with only what and obj set, and a
 * RemoteException is logged rather than thrown.
 */
package ru.valvonex.client.media.base;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import ru.valvonex.framework.utils.L;

/**
 * Sends message codes between the player service and its activity through a Messenger. While no
 * messenger is set, nothing is sent.
 */
public class SACommunicator {

    private Messenger mMessenger;

    public SACommunicator(final Messenger messenger) {
        mMessenger = messenger;
    }

    /**
     * Passing null pauses sending: messages sent meanwhile are dropped, not queued.
     */
    public void setMessenger(final Messenger messenger) {
        mMessenger = messenger;
    }

    public void sendMessage(final int what) {
        sendMessage(what, null);
    }

    public void sendMessage(final int what, final Object obj) {
        if (mMessenger != null) {
            try {
                mMessenger.send(Message.obtain(null, what, obj));
            } catch (RemoteException e) {
                L.e(e);
            }
        }
    }
}
