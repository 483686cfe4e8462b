/*
 * Sends playback analytics to a logging server as form-encoded POST requests. Each report method
 * builds a body with PostBodyBuilder and passes it to downloadAsync, which runs downloadSync in a
 * ListenedTask. A status of 200 goes to onLoaded and anything else goes to onError, and every
 * listener here ignores both. To measure buffering, call startBuffering and then endBuffering on
 * the same instance, since the two share startTime and position.
 */
package ru.valvonex.child.utils.analytics;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import ru.valvonex.child.Settings;
import ru.valvonex.child.utils.Http;
import ru.valvonex.child.utils.IviConnectException;
import ru.valvonex.child.utils.ListenedTask;

public class IVIAnalyticsExtended {
	private final static String TAG = "DAExtended";
	private final static String base_url = "http://api.logger.example/logger";

	private int contentId;
	private long startTime;
	private int position;
	private String uid;

	public IVIAnalyticsExtended(int contentId, String uid) {
		this.contentId = contentId;
		this.uid = uid;
	}

	public void startBuffering(int position) {
		this.startTime = System.nanoTime();
		this.position = position;
	}

	public ListenedTask<?, ?, ?> endBuffering(String watchId) {
		// Elapsed nanoseconds are truncated to whole seconds. 1.9 s gives 1 and is reported; 0.9 s
		// gives 0, nothing is sent and the caller gets null.
		int time = (int) ((System.nanoTime() - startTime) / 1000000000);
		if(time > 0) {
			return bufferingReport(watchId, position, time);
		} else {
			return null;
		}
	}

	public ListenedTask<?, ?, ?> loadingTimeReport(String watchId, float speed) {
		return downloadAsync(
				buildUrl("/mediainfo/speed/"), new PostBodyBuilder()
						.addParam("watchid", watchId)
						.addParam("speed", speed).addParam("uid", uid)
						.addParam("site", Settings.siteId)
						.addParam("contentid", contentId).build(),
				new Http.OnTextLoaded() {

					@Override
					public void onLoaded(String url, String result) {
					}

					@Override
					public void onError(IviConnectException e) {
					}
				});
	}

	public ListenedTask<?, ?, ?> timeMarkVideo(String watchId, int position, int seconds) {
		// Sends every mark during the first minute and after that only on whole minutes: seconds
		// 45 and 120 are sent, while 90 returns null without a request.
		return seconds <= 60 || seconds % 60 == 0
				? downloadAsync(
				buildUrl("/content/time/"), new PostBodyBuilder()
						.addParam("contentid", contentId)
						.addParam("watchid", watchId)
						.addParam("fromstart", position)
						.addParam("seconds", seconds)
						.addParam("uid", uid)
						.addParam("site", Settings.siteId).build(),
				new Http.OnTextLoaded() {

					@Override
					public void onLoaded(String url, String result) {
					}

					@Override
					public void onError(IviConnectException e) {
					}
				}) : null;
	}

	public ListenedTask<?, ?, ?> timeMarkAdv(String watchId, String advWatchId,
			int seconds) {
		return downloadAsync(
				buildUrl("/adv/time/"), new PostBodyBuilder()
						.addParam("advwatchid", advWatchId)
						.addParam("watchid", watchId)
						.addParam("seconds", seconds)
						.addParam("uid", uid)
						.addParam("site", Settings.siteId).build(),
				new Http.OnTextLoaded() {

					@Override
					public void onLoaded(String url, String result) {
					}

					@Override
					public void onError(IviConnectException e) {
					}
				});

	}

	public ListenedTask<?, ?, ?> bufferingReport(String watchId, int position,
			int duration) {
		return downloadAsync(
				buildUrl("/content/buffering/"), new PostBodyBuilder()
						.addParam("watchid", watchId)
						.addParam("duration", duration)
						.addParam("fromstart", position)
						.addParam("uid", uid)
						.addParam("site", Settings.siteId).build(),
				new Http.OnTextLoaded() {

					@Override
					public void onLoaded(String url, String result) {
					}

					@Override
					public void onError(IviConnectException e) {
					}
				});
	}

	/**
	 * Unlike the instance reports, this static one sends no uid, site or contentid.
	 */
	public static ListenedTask<?, ?, ?> speedReport(String watchId, int speed) {
		return downloadAsync(
				buildUrl("/bandwidth/speed/"), new PostBodyBuilder()
						.addParam("watchid", watchId)
						.addParam("speed", speed).build(),
				new Http.OnTextLoaded() {
					@Override
					public void onLoaded(String url, String result) {
					}

					@Override
					public void onError(IviConnectException e) {
					}
				});
	}
	
	public static ListenedTask<?, ?, ?> errorReport(final int videoId, String error) {
		Log.i(TAG, "=> /problem/play/");
		final String url = buildUrl("/problem/play/");
		// The error type gets a prefix, so IviError.TIMEOUT is sent as "android_timeout".
		final String postBody = new PostBodyBuilder().addParam("content_id", videoId).addParam("error_type", "android_"+error).build();
		return downloadAsync(url, postBody,
				new Http.OnTextLoaded() {
					@Override
					public void onLoaded(String url, String result) {
					}
					@Override
					public void onError(IviConnectException e) {
					}
				});
	}


	private static String buildUrl(String method) {
		return base_url + method;
	}

	private static ListenedTask<?, ?, ?> downloadAsync(final String url, final String postBody,
			final Http.OnTextLoaded listener) {

		final ListenedTask<Void, Void, Integer> task = new ListenedTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return downloadSync(url, postBody);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// The Integer result is unboxed for the comparison, and only exactly 200 counts as
				// loaded.
				if (result == HttpStatus.SC_OK)
					listener.onLoaded(url, "OK");
				else {
					listener.onError(new IviConnectException("URL " + url
						+ " cat load. Status: " + result));
				}
			}
		};
		// execute() returns the task itself, which is handed back typed as a ListenedTask so the
		// caller can track or cancel it.
		return (ListenedTask<?, ?, ?>) task.execute();
	}

	private static int downloadSync(String url, String postBody) {
		// 500 is the fallback, returned for any exception thrown while building or sending the
		// request, so the caller sees every such case as a failure.
		int ret = HttpStatus.SC_INTERNAL_SERVER_ERROR;

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// Both the connect timeout and the read timeout come from Settings.networkTimeout. The
			// client is shut down in finally whether or not the request succeeds.
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					Settings.networkTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters,
					Settings.networkTimeout);
			client.setParams(httpParameters);
			HttpRequestBase request = new HttpPost(url);
			String count = postBody;
			StringEntity reqBody = new StringEntity(count, "UTF-8");
			((HttpPost) request).setEntity(reqBody);
			((HttpPost) request).setHeader("Content-type",
					"application/x-www-form-urlencoded");
			request.setHeader("Content-Encoding", "utf-8");
			request.setHeader("Accept", "application/json");
			HttpResponse statement = client.execute(request);

			ret = (statement.getStatusLine().getStatusCode());

		} catch (ClientProtocolException e) {
			ret = HttpStatus.SC_INTERNAL_SERVER_ERROR;
		} catch (IOException e) {
			ret = HttpStatus.SC_INTERNAL_SERVER_ERROR;
		} catch (Exception e) {
			ret = HttpStatus.SC_INTERNAL_SERVER_ERROR;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return ret;
	}

	/**
	 * Builds a form-encoded body as key=value pairs, each followed by '&', so the result keeps a
	 * trailing '&'. Keys are appended as given and values are URL-encoded in UTF-8.
	 */
	private static class PostBodyBuilder {
		private StringBuilder builder = new StringBuilder();

		public PostBodyBuilder addParam(String key, String value) {
			try {
				builder.append(key);
				builder.append('=');
				// dots and underscores are percent-encoded as well
				if (value != null)
					builder.append(URLEncoder.encode(value, "UTF-8")
							.replace(".", "%2E").replace("_", "%5F"));

				// A null value still yields "key=&": addParam("v","1.5") followed by
				// addParam("w",null) builds "v=1%2E5&w=&".
				builder.append('&');
			} catch (UnsupportedEncodingException e) {
			}
			return this;
		}

		public PostBodyBuilder addParam(String key, float value) {
			return addParam(key, String.valueOf(value));
		}

		/**
		 * Numbers go through String.valueOf before encoding, so 7 becomes "7" and 2.5f becomes
		 * "2%2E5".
		 */
		public PostBodyBuilder addParam(String key, int value) {
			return addParam(key, String.valueOf(value));
		}

		public String build() {
			return builder.toString();
		}
	}
}
