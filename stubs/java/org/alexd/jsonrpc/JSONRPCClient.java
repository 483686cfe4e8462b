/*
 * A stand-in for the android-json-rpc client (no served package has it), used by
 * ru.valvonex.framework.model.BaseIviJsonRpc and IviJsonRpc: a JSON-RPC 2.0 client over HTTP.
 * Each call POSTs {"jsonrpc":"2.0","id":n,"method":m,"params":[...]} to the URL and returns the
 * answer's "result"; an HTTP status other than 200, an "error" member or a result of another type
 * throws.
 */
package org.alexd.jsonrpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class JSONRPCClient {

	private static final AtomicInteger sNextId = new AtomicInteger(1);

	private final String mUri;
	private int mConnectionTimeout;
	private int mSoTimeout;

	private JSONRPCClient(String uri) {
		mUri = uri;
	}

	/**
	 * The version is ignored and requests always say 2.0, whereas android-json-rpc builds them for
	 * the version given.
	 */
	public static JSONRPCClient create(String uri, JSONRPCParams.Versions version) {
		return new JSONRPCClient(uri);
	}

	public void setConnectionTimeout(int timeout) {
		mConnectionTimeout = timeout;
	}

	public void setSoTimeout(int timeout) {
		mSoTimeout = timeout;
	}

	/**
	 * Failures surface here as IOException or JSONException, whereas android-json-rpc throws
	 * JSONRPCException.
	 */
	public JSONObject callJSONObject(String method, Object... params) throws IOException, JSONException {
		return call(method, params).getJSONObject("result");
	}

	public JSONArray callJSONArray(String method, Object... params) throws IOException, JSONException {
		return call(method, params).getJSONArray("result");
	}

	private JSONObject call(String method, Object[] params) throws IOException, JSONException {
		final JSONArray jsonParams = new JSONArray();
		for (Object param : params) {
			jsonParams.put(param == null ? JSONObject.NULL : param);
		}
		final JSONObject request = new JSONObject();
		request.put("jsonrpc", "2.0");
		request.put("id", sNextId.getAndIncrement());
		request.put("method", method);
		request.put("params", jsonParams);

		final HttpURLConnection connection = (HttpURLConnection) new URL(mUri).openConnection();
		try {
			connection.setConnectTimeout(mConnectionTimeout);
			connection.setReadTimeout(mSoTimeout);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setDoOutput(true);
			final OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(method + ": HTTP " + connection.getResponseCode());
			}
			final JSONObject response = new JSONObject(read(connection.getInputStream()));
			if (!response.isNull("error")) {
				throw new IOException(method + ": " + response.get("error"));
			}
			return response;
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
