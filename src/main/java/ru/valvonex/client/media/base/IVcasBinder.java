/*
 * Declares one bind call that returns success and may throw JSON or I/O errors.
 */
package ru.valvonex.client.media.base;

import java.io.IOException;

import org.json.JSONException;

public interface IVcasBinder {

	boolean vcasBind(String binderAddress, int maxVideoWidth, String vcasVersion) throws JSONException, IOException;

}
