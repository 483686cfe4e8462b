/*
 * Fulfils the IVcasBinder contract by passing the client id, time zone and session to
 * Requester.vcasBind and returning its result.
 */
package ru.valvonex.kids.model;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.client.media.base.IVcasBinder;

public class VcasBinder implements IVcasBinder {

    @Override
    public boolean vcasBind(String ripClientUid, int timeZone, String session) throws JSONException, IOException {
        return Requester.vcasBind(ripClientUid, timeZone, session);
    }
}
