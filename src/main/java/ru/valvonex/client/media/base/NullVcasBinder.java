package ru.valvonex.client.media.base;

import java.io.IOException;

import org.json.JSONException;

/**
 * Always reports success without binding; used when setDoVcasBind(false) is in effect.
 */
public class NullVcasBinder implements IVcasBinder {
    /**
     * Пустая реализация вcas bind, чтобы передать в плеер вместо нормального вcas bind
     */
    @Override
    public boolean vcasBind(final String deviceId, final int offset, final String contentUrl) throws JSONException, IOException {
        return true;
    }
}
