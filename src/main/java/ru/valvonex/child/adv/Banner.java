/*
 * Loads an ad image on a background thread, shows it in an ImageView, and handles a click by
 * following the ad's redirects to an outside address. Each image request appends a fresh random
 * number to imageUrl and keeps it in rnd, and a later click appends that same number to clickUrl.
 * bind uses the cached bitmap and isEmpty to decide whether to show, fetch or hide, and
 * requestImage hands the view update back through View.post.
 */
package ru.valvonex.child.adv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

import ru.valvonex.child.data.BaseEntity;

public class Banner extends BaseEntity {
	private static final String TAG = "banner";
	
	private static final long serialVersionUID = -1727692335282524614L;
	public String imageUrl;
	public String imagePath;
	public String clickUrl;
	/**
	 * Random suffix of the latest image request; it stays zero until the first load, and the click
	 * task reads it.
	 */
	private int rnd;
	
	public enum BindResult{
		OK, LOAD, EMPTY
	}
	
	public static interface Callback{
		public void onLoader();
		public void onError();
	}
	
	/**
	 * Transient, so a deserialized banner has no bitmap and bind falls back to fetching it again.
	 */
	private transient Bitmap mBitmap;
	private Random mRandom;
	/**
	 * Set once a saving load fails or yields a bitmap under 2x2. Nothing resets it, so from then
	 * on bind hides the view.
	 */
	public boolean isEmpty;
	public boolean isClick;
	
	public Banner(String url, String clickUrl) {
		this(url, clickUrl, true);
	}
	
	public Banner(String url, String clickUrl, boolean load) {
		imageUrl = url;
		this.clickUrl = clickUrl;
		mRandom = new Random();
		if (load) {
			requestImage(null, true, null);
		}
	}
	
	private void loadImage(boolean isSave) {

		InputStream is = null;
		Bitmap bitmap = null;
		
		try {
			rnd = Math.abs(mRandom.nextInt());
			String imgUrl = imageUrl + rnd;
			Log.i(TAG, "send request: " + imgUrl);  
			URL url = new URL(null, imgUrl);
			URLConnection   ucon  = url.openConnection();
			is = ucon.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			// With isSave false the image is fetched only to send the request, and the cached
			// bitmap is kept.
			if (isSave) {
				mBitmap = bitmap;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}    
		// a missing or 1x1 placeholder image means there is no banner to show
		if ((bitmap == null && isSave) || (bitmap != null && bitmap.getHeight() < 2 && bitmap.getWidth() < 2)) {
			isEmpty = true;
		}
	}
	
	public BindResult bind(ImageView v) {
		return bind(v, true, null);
	}
	
	public BindResult bind(ImageView v, boolean report) {
		return bind(v, report, null);
	}
		
	/**
	 * Returns OK when a cached bitmap is shown, LOAD when a fetch has started that will later show
	 * or hide v, and EMPTY when v is hidden.
	 */
	public BindResult bind(ImageView v, boolean report, Callback callback) {
		BindResult result;
		if (mBitmap != null && !isEmpty) {
			Log.i(TAG, "SET");
			v.setImageBitmap(mBitmap);
			if (report) {
				// Reporting repeats the image request with isSave false, so the server gets a new
				// request with a new rnd while the shown bitmap stays.
				requestImage(null, false, null);
			}
			v.setVisibility(View.VISIBLE);
			result = BindResult.OK;
		} else if (!isEmpty) {
			Log.i(TAG, "REQUEST");
			requestImage(v, true, callback);
			result = BindResult.LOAD;
		} else {
			Log.i(TAG, "GONE");
			v.setVisibility(View.GONE);
			result = BindResult.EMPTY;
		}
		return result;
	}
	
	public void click(Context context) {
		
		isClick = true;
		new BannerClickTask(context).execute();
	}

	public void requestImage(final ImageView v, final boolean isSave, final Callback listener) {
		Thread imgRequestThread = new Thread() {
			@Override
			public void run() {
				loadImage(isSave);
				if (v != null) {
					// View.post runs the update on the thread that owns the view, after loading
					// has finished on this background thread.
					v.post(new Runnable() {
						
						@Override
						public void run() {
							if (v != null && !isEmpty && mBitmap != null) {
								v.setImageBitmap(mBitmap);
								v.setVisibility(View.VISIBLE);
							} else if (v != null) {
								v.setVisibility(View.GONE);
							}
							if (listener != null) {
								// The callback follows mBitmap, not isEmpty, so a 1x1 image still
								// calls onLoader even though the view is hidden.
								if (mBitmap != null) {
									listener.onLoader();
								} else {
									listener.onError();
								}
							}
						}
					});
				}  
			}
		};
		imgRequestThread.setPriority(Thread.MIN_PRIORITY + 1);
		imgRequestThread.start();
	}
	
	private class BannerClickTask extends AsyncTask<Void, Void, Void>{
		
		private Context mContext;
		private String newUrl;
		
		public BannerClickTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Uses the rnd of the latest image request, so the click pairs with the image fetched
			// last.
			String imgUrl = clickUrl + rnd;
			URL url;
			try {
				url = new URL(null, imgUrl);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				
				final HttpGet get = new HttpGet(imgUrl);
				// stop at the first redirect that leaves the ad host and remember its target
				DefaultRedirectHandler redirHandler = new DefaultRedirectHandler() {

					@Override
					public boolean isRedirectRequested(HttpResponse response,
							HttpContext context) {
						return super.isRedirectRequested(response, context);
					}

					@Override
					public URI getLocationURI(HttpResponse response,
							HttpContext context) throws ProtocolException {
						URI uri = super.getLocationURI(response, context);
						// Compares against the click URL's host. The first Location on another
						// host is stored in newUrl and the request is aborted, so that page is
						// opened through an intent instead of being fetched here.
						if (!uri.getHost().equals(url.getHost())) {
							newUrl = uri.toString();
							get.abort();
						}
						return uri;
					}
				};
				httpClient.setRedirectHandler(redirHandler);
				httpClient.execute(get);
				
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i(TAG, "new url: " + newUrl);
			// Nothing is opened when every redirect stayed on the ad host or the request failed
			// before one was seen.
			if (!TextUtils.isEmpty(newUrl)) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
				mContext.startActivity(i);
			}
			isClick = false;
		}
		
	}
}
