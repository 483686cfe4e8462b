/*
 * Shows a server-chosen ad banner inside a WebView and reports back to the ad server. The banner
 * can sit in a layout or in the fullscreen dialog built by create(). requestBanner() builds a
 * query URL from the zone id, screen size, device, operator and connection type, and loads it.
 * setConfig() must supply the banner JSON before the page finishes loading. The WebViewClient then
 * shows the banner, records the start time and stat URL, and may build an action menu. Clicks are
 * either sent to the system as view intents or routed through doAction(). hide() sends the elapsed
 * display time and an end code to the stat URL and hides the view.
 */
package com.zalvotix.adv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvView extends WebView {

	public final static String TAG = "AdvView";
	
	/**
	 * Ad zone id, read from the "zone_id" XML attribute or set through setZoneId()/create();
	 * requestBanner() refuses to run while it is null.
	 */
	private String mZoneId;
	
	/**
	 * End codes passed to hide(); their number replaces "{end_code}" in the stat URL, so
	 * HIDE_BY_TIMEOUT is reported as 2.
	 */
	public final static int HIDE_BY_USER = 0;
	public final static int HIDE_BY_CLICK = 1;
	public final static int HIDE_BY_TIMEOUT = 2;
	public final static int HIDE_BY_ERROR = 3;
	private static final String mAdvUrlTemplate = "http://banner.adserver.example/?app_id=%1$s&locale=RU&res=%2$dx%3$d&devicebrand=%4$s&devicemodel=%5$s&operator=%6$s&libver=%7$d&ct=%8$s&osversion=%9$d&dpi=%10$d";
	public static final int LIB_VERSION = 4;
	public static final String ACTION_LINK = "link";
	public static final String ACTION_MENU = "menu";
	/**
	 * Set by requestBanner() once a load has actually started; showBanner() uses it to decide
	 * whether a request is still needed.
	 */
	protected boolean bannerRequested;
	private Handler mHandler;
	/**
	 * When non-null, a link click in the page is pinged in the background and the user is sent to
	 * this URL instead of the clicked one.
	 */
	protected String mMarketUrl;
	/**
	 * Menu built in onPageFinished for the "menu" action; the first link click shows it once and
	 * clears it, so a later click opens the link directly.
	 */
	private AlertDialog mMenuDialog;
	protected AdvListener mAdvListener;
	/**
	 * Set by the INTERNAL_LINK action so that the page load it triggers does not count as a new
	 * banner: no stat timing, no menu and no external navigation.
	 */
	protected boolean mInternalUrlRequested = false;
	private JSONObject mConfig;
	private Dialog mDialogWrapper = null;
	private long mStartTime;
	private String mOperatorName;
	private String mDurationUrl;
	/**
	 * Parameter object per action type for the current menu; a later parameter of the same type
	 * replaces an earlier one here.
	 */
	private EnumMap<ActionType, JSONObject> mParamValues = new EnumMap<AdvView.ActionType, JSONObject>(ActionType.class);
	private boolean mShowBanner = true;
	
	@SuppressLint("SetJavaScriptEnabled")
	public AdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mHandler = new Handler();
		
		// Only the first attribute named "zone_id" is used, compared without regard to case; a
		// null attribute set, as passed from AdvView(Context), leaves the zone id unset.
		if (attrs != null) {
			for (int i = 0; i< attrs.getAttributeCount(); i++) {
				String name = attrs.getAttributeName(i);
				if ("zone_id".equalsIgnoreCase(name)) {
					mZoneId = attrs.getAttributeValue(i);
					break;
				}
			}
		}
		
		WebSettings settings = this.getSettings();
		settings.setBuiltInZoomControls(true);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
																		

		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setGeolocationEnabled(true);
		settings.setAllowFileAccess(false);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		settings.setJavaScriptEnabled(true);
		settings.setPluginsEnabled(true);

		settings.setDomStorageEnabled(true);
		// Exposes an AdvClientAPI bound to this view to page JavaScript under the name
		// "AdvClientAPI".
		addJavascriptInterface(new AdvClientAPI(this), "AdvClientAPI");

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		
		TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		mOperatorName = manager.getNetworkOperatorName();
		// A null or blank operator name becomes "none", so the "operator" query parameter is never
		// empty.
		mOperatorName = (mOperatorName == null) || (mOperatorName.trim().length() == 0) ? "none" : mOperatorName;
		

		this.setWebChromeClient(new WebChromeClient() {

			private VideoView mVideoView;
			private CustomViewCallback mCustomViewCallback;
			private LinearLayout mContentView;
			private FrameLayout mCustomViewContainer;

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);

				if (view instanceof FrameLayout) {
					this.mCustomViewContainer = (FrameLayout) view;
					this.mCustomViewCallback = callback;
					mContentView.setVisibility(View.GONE);
					mCustomViewContainer.setVisibility(View.VISIBLE);
					this.mVideoView.start();
				}
			}

			@Override
			public void onHideCustomView() {
				if (this.mVideoView != null) {
					this.mVideoView.setVisibility(View.GONE);
					this.mCustomViewContainer.removeView(this.mVideoView);
					this.mCustomViewContainer.setVisibility(View.GONE);
					this.mVideoView.stopPlayback();
					this.mVideoView = null;
					this.mCustomViewCallback.onCustomViewHidden();
					mContentView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onRequestFocus(WebView view) {
				super.onRequestFocus(view);
			}

			@Override
			public void onCloseWindow(WebView window) {
				View focused = window.getFocusedChild();
				if (focused instanceof VideoView) {
					VideoView videoView = (VideoView) focused;
					videoView.stopPlayback();
					ViewGroup group = (ViewGroup) videoView.getParent();
					videoView.setVisibility(View.GONE);
					group.removeView(videoView);
					group.setVisibility(View.GONE);
				}
				super.onCloseWindow(window);
			}
		});

		// The client handles the whole banner lifecycle: load errors hide the view, link clicks
		// are intercepted, and page completion shows the banner and reads its configuration.
		this.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d(TAG, errorCode + " , " + description);
				// Any load error ends the banner with HIDE_BY_ERROR, which also reports the
				// display time if a stat URL was recorded.
				hide(HIDE_BY_ERROR);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// With a market URL set, the clicked URL is POSTed on a new thread, with its
					// response ignored, and the market URL is used from here on for the listener
					// and the intent.
					if (mMarketUrl != null) {
						Log.d(TAG, "Override market url : " + url + " , " + mMarketUrl);
						final String clickUrl = url;
						new Thread(new Runnable() {
							@Override
							public void run() {
								emptyCallUrl(clickUrl);
							}
						}).start();
						url = mMarketUrl;
					}

					if (mAdvListener != null) {
						mAdvListener.onAdClick(url);
					}
					
					// Both branches are skipped during an internal link, so the WebView stays on
					// the banner page.
					if (!mInternalUrlRequested) {
						if (mMenuDialog != null) {
							mMenuDialog.show();
							mMenuDialog = null;
						} else {
							hide(HIDE_BY_CLICK);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							getContext().startActivity(intent);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Returning false on any exception lets the WebView load the URL itself; true
					// means the click was fully handled here.
					return false;
				}
				return true;
			}

			// Runs off the UI thread; the 10-second connect and read timeouts bound how long the
			// thread can block, and every failure is silently dropped.
			private void emptyCallUrl(String url) {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpParams params = httpclient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 10000);
					HttpConnectionParams.setSoTimeout(params, 10000);
					HttpPost httppost = new HttpPost(url);
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					entity.getContent();

				} catch (Exception e) {

				}
			}
			
			private boolean isBannerVisible() {

				// Defaults to visible, so a config missing "banner" or "hidden" still shows the
				// banner; the JSONException leaves the value true.
				mShowBanner = true;
				if (mConfig != null) {

					try {
						mShowBanner = !mConfig.getJSONObject("banner").getBoolean("hidden");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return mShowBanner;
			}

			public void onPageFinished(WebView view, String url) {

				// Showing requires a config; without setConfig() the page loads but the view and
				// dialog stay hidden.
				if ((mConfig != null) && isBannerVisible()) {
					if (mDialogWrapper != null) {
						mDialogWrapper.show();					
					}
					setVisibility(View.VISIBLE);
					requestFocus();
					// Asks the banner page to run its own play_video() function once it is on
					// screen.
					loadUrl("javascript:play_video()");
				}
				
				if ((mConfig != null) && !mInternalUrlRequested && isBannerVisible()) {
					

					try {
						 mDurationUrl = mConfig.getJSONObject("banner").getString("stat_url");
						 // The start time is taken only here, so hide() reports a duration only
						 // for banners that finished loading and were visible.
						 mStartTime = System.currentTimeMillis();

						String action = mConfig.getJSONObject("banner").getString("action");
						if (action.equals(ACTION_MENU)) {
							JSONArray params = mConfig.getJSONArray("params");
							List<String> items = new ArrayList<String>();
							final List<ActionType> actions = new ArrayList<ActionType>();
							ActionType validated;
							
							// The map is rebuilt on every menu setup, so entries from an earlier
							// banner do not leak into the new menu.
							mParamValues.clear();
							
							for (int i=0; i < params.length(); i++) {
								JSONObject param = params.getJSONObject(i);
								// Parameters whose "type" is not a known ActionType are skipped,
								// so items, actions and the dialog positions stay aligned.
								validated = ActionType.parse(param.getString("type"));
								if (validated == null) {
									continue;
								}
								mParamValues.put(validated, param);
								actions.add(validated);
								items.add(param.getString("caption"));
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setTitle("Выберите действие").setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Take the menu item at position "which"
									Iterator<ActionType> it = actions.iterator();
									int pos = 0;
									ActionType type;
									// Steps the iterator which + 1 times, so it yields
									// actions.get(which): for which = 2 it passes entries 0 and 1
									// and stops on entry 2.
									do {
										pos++;
										type = it.next();
									} while (pos <= which);
									
									doAction(type, mParamValues.get(type));
									if (!mInternalUrlRequested) {
										// The banner is hidden after a menu choice unless the
										// choice was an internal link, which keeps the banner page
										// for the next load.
										setVisibility(View.GONE);
									}
								}
							});
							mMenuDialog = builder.create();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Cleared after every finished page, so only the one load started by
				// doAction(INTERNAL_LINK) is treated as internal.
				mInternalUrlRequested = false;
			}

		});
	}
	
	
	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}


	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}


	public AdvView(Context context) {
		this(context, null);
	}
	
	public void setZoneId(String zoneId) {
		mZoneId = zoneId;
	}


	/**
	 * Returns false with no network activity when there is no zone id or no active connection;
	 * otherwise it resets the market URL and starts loading.
	 */
	public boolean requestBanner() {
		if ((mZoneId == null) || !isOnline()) {
			return false;
		}
		mMarketUrl = null;
		bannerRequested = true;
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// The enum name is lower-cased for the "ct" parameter, for example WIFI becomes "wifi".
		String cstate = getConnectionState().name().toLowerCase();
		int w = windowManager.getDefaultDisplay().getWidth();
		int h = windowManager.getDefaultDisplay().getHeight();
		String advUrl = "";
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		
		try {
			// Fills the template in order: zone id, width and height in pixels, URL-encoded
			// manufacturer and model, operator, library version, connection type, SDK level and
			// density dpi; if encoding fails, advUrl keeps its initial value.
			advUrl = String.format(mAdvUrlTemplate,
					mZoneId, w, h, URLEncoder.encode(Build.MANUFACTURER, "UTF-8"),
					URLEncoder.encode(Build.MODEL, "UTF-8"), mOperatorName, LIB_VERSION, cstate, Build.VERSION.SDK_INT, metrics.densityDpi);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		super.loadUrl(advUrl);
		
		return true;		
	}
	
	/**
	 * Requests a banner first if none was requested; if that request is refused, nothing is shown
	 * and the listener is not called.
	 */
	public void showBanner() {
		if (!bannerRequested) {
			requestBanner();

		}
		if (bannerRequested) {
			// Posted to the Handler created in the constructor, so the layout change and listener
			// callback run on that thread.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
						int w = windowManager.getDefaultDisplay().getWidth();
						int h = windowManager.getDefaultDisplay().getHeight();
						Log.d(AdvView.TAG, "Show Banner: " + w + "x" + h);
						// A standalone view is sized to the full display; inside the dialog, the
						// fullscreen theme already gives the size.
						if (mDialogWrapper == null) {
							ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
									w, h);
							((FrameLayout.LayoutParams) lp).leftMargin = 0;
							((FrameLayout.LayoutParams) lp).rightMargin = 0;
							setLayoutParams(lp);
						}
						
						if (mAdvListener != null) {
							mAdvListener.onDisplayAd();
						}
						
				}
			});
		}
	}
	
	/**
	 * Only affects views built by create(); a plain view in a layout has no dialog to dismiss.
	 */
	public void dismiss() {
		
		if (mDialogWrapper != null) {
			mDialogWrapper.dismiss();
		}
	}

	public void hide(final int code) {
		// Clears the page before hiding so banner content such as video stops.
		loadUrl("");
		if ((mDurationUrl != null) && (mStartTime != 0)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					HttpClient httpClient = new DefaultHttpClient();
					// The duration is sent in whole seconds, truncated: 12500 ms replaces "{time}"
					// with "12".
					long execTime = System.currentTimeMillis() - mStartTime;
					String statUrl = mDurationUrl.replace("{time}", (Long.valueOf(execTime/1000)).toString())
												.replace("{end_code}", (Integer.valueOf(code)).toString());
					// Resetting the start time makes later hide() calls skip the report until
					// another banner finishes loading; the reset happens on the background thread,
					// not in the caller.
					mStartTime = 0;
					HttpGet request = new HttpGet(statUrl);
					try {
						HttpResponse response = httpClient.execute(request);					
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		// Visibility changes are posted to the Handler thread because hide() may be called from
		// the WebViewClient, from background code or from the page.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				setVisibility(View.GONE);
				if (mDialogWrapper != null) {
					mDialogWrapper.hide();				
				}
			}
		});
	}
	

	public void setMarketUrl (String url) {
		this.mMarketUrl = url;
	}
	
	public void setAdvListener(AdvListener listener) {
		this.mAdvListener = listener;
	}
	
	/**
	 * Invalid JSON is ignored and leaves the previous config in place; a first failure leaves it
	 * null, which blocks the banner from showing.
	 */
	public void setConfig(String conf) {
		try {
			this.mConfig = new JSONObject(conf);
		} catch (JSONException e) {
		}
	}
	public enum ConnectionState {
		NOT_CONNECTED,
		WWAN,
		WIFI;
	}
	
	public enum ErrorCode {
		NO_FILL,
		NETWORK_ERROR
	}
	
	public enum ActionType {
	
		EXTERNAL_LINK("external_link"),
		CALL("call"),
		MAP("map"),
		SENDMAIL("sendmail"),
		FORM("form"),
		INTERNAL_LINK("internal_link");
		
		private String type;
		
		private ActionType(String value) {
			this.type = value;
		}
		
		public String getType() {
			return type;
		}
		
		/**
		 * Linear search over the wire names such as "internal_link"; unknown or null input returns
		 * null, which onPageFinished uses to skip a menu parameter.
		 */
		public final static ActionType parse(String type) {
			for (ActionType item : ActionType.values()) {
				if (item.type.equals(type)) {
					return item;
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Wraps a new view in a fullscreen, title-less dialog; the dialog is shown from onPageFinished
	 * once the banner page has loaded.
	 */
	public static AdvView create(Context context, String appId) {
		AdvView adv = new AdvView(context);
		adv.setZoneId(appId);
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(adv);
		adv.mDialogWrapper = dialog;
		return adv;
	}
	
	/**
	 * Every field read with getString/getDouble is required; a missing one throws JSONException,
	 * which is logged, and no intent is started.
	 */
	protected void doAction(ActionType action, JSONObject arg) {
		try {
			switch (action) {
			case EXTERNAL_LINK:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String url = arg.getString("url");
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					url = "http:" + url; 
				}
				intent.setData(Uri.parse(url));
				getContext().startActivity(intent);
				break;
				
			case CALL:
				url = "tel:" + arg.getString("number");
				intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));			
				getContext().startActivity(intent);
				break;
				
			case MAP:
				float lat = (float) arg.getDouble("lat");
				float lon = (float) arg.getDouble("lon");
				String label = arg.optString("label", "");
				// Without a label the URL is "geo:lat,lon?z=zoom"; with one, a query for the same
				// point and label is added. Locale.ENGLISH keeps the decimal point, so 55.75,
				// 37.62 with the default zoom 16 gives "geo:55.750000,37.620000?z=16".
				String format = "geo:%f,%f?z=%d";
				format += label.trim().length() == 0 ? "" : "&q=%f,%f (%s)";
				url = label.trim().length() == 0 ? 
						String.format(Locale.ENGLISH, format, lat, lon, arg.optInt("zoom", 16) )  :
							String.format(Locale.ENGLISH, format, lat, lon, arg.optInt("zoom", 16), lat, lon, label);

				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getContext().startActivity(intent);
				break;
				
			case SENDMAIL:
				intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {arg.getString("rcpt")});
		        intent.putExtra(Intent.EXTRA_SUBJECT, arg.getString("subject"));
		        intent.putExtra(Intent.EXTRA_TEXT, arg.optString("text", ""));

		        intent.setType("message/rfc822");     
		        getContext().startActivity(Intent.createChooser(intent, "Отправьте письмо с помощью..."));
				break;

				
				
			// Builds a dialog with one EditText per "text" field, each tagged with the field name
			// so the send handler can find it later.
			case FORM:
				final String okText = arg.getString("button_send");
				final String cancelText = arg.getString("button_cancel");
				final String actionUrl = arg.getString("action");
				final JSONArray fields = arg.getJSONArray("fields");
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				LinearLayout ll = new LinearLayout(getContext());
				ll.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				for (int i=0; i < fields.length(); i++) {
					JSONObject param = fields.getJSONObject(i);
					if (param.getString("type").equals("text")) {
						EditText edit = new EditText(getContext());
						edit.setHint(param.optString("hint", ""));
						edit.setTag(param.getString("name"));
						ll.addView(edit, lparams);
					}
				}
				builder.setView(ll).
					setPositiveButton(okText, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Values are read from the dialog's decor view on the worker
								// thread; hidden fields send their fixed "value" and any other
								// non-text field sends an empty string because no view carries its
								// tag.
								AlertDialog d = (AlertDialog) dialog;
								View parent = d.getWindow().getDecorView();
								
									HttpClient httpClient = new DefaultHttpClient();
									HttpPost httpPost = new HttpPost(actionUrl);
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									String name;
									String value;
								try {
									for (int i=0; i < fields.length(); i++) {
										JSONObject param = fields.getJSONObject(i);
										name = param.getString("name");
										value = "";
										if (param.getString("type").equals("hidden")) {
											value = param.getString("value");
										} else {
											View view = parent.findViewWithTag(name);
											if (view != null) {
												value = ((EditText) view).getText().toString();
											}
										}
										params.add(new BasicNameValuePair(name, value));
									}
									// The fields are POSTed in their JSON order as a URL-encoded
									// form, and the response is ignored.
									httpPost.setEntity(new UrlEncodedFormEntity(params));
									HttpResponse response = httpClient.execute(httpPost);
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
						
					}
				}).
					setNegativeButton(cancelText, null).
					create().show();
				break;

				
				
				
			case INTERNAL_LINK:
				url = arg.getString("url");
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					url = "http:" + url; 
				}
				// Set before loading so that the onPageFinished triggered by this load skips its
				// banner setup and resets the flag.
				mInternalUrlRequested = true;
				// The URL is put inside a single-quoted JavaScript string and passed to the page's
				// internal_link() function.
				String url2 = "javascript:internal_link('" + url + "')";
				loadUrl(url2);
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}


	/**
	 * Checks for active online connection
	 * @return true if the client is online
	 */
	private boolean isOnline() {
		// Returns true for any connected network, Wi-Fi or otherwise.
		ConnectionState state = getConnectionState();
		return !state.equals(ConnectionState.NOT_CONNECTED);
	}
	
	/**
	 * Returns a connection status
	 * @return the current connection state
	 */
	private ConnectionState getConnectionState(){
		ConnectionState state;
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A missing active network or one that is not connected counts as NOT_CONNECTED; any
		// connected type other than Wi-Fi is reported as WWAN.
		if (netInfo != null && netInfo.isConnected()) {
			int type = netInfo.getType();
			
			switch (type) {
			case ConnectivityManager.TYPE_WIFI:
				state = ConnectionState.WIFI;
				break;
			
			default:
				state = ConnectionState.WWAN;
				break;
			}
		}
		else {
			state = ConnectionState.NOT_CONNECTED;
			Log.i(AdvView.TAG, "Connection not available");
		}
		
		return state;
	}
}
