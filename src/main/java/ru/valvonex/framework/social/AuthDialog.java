/*
 * Shows a full-width dialog whose WebView loads a social login page, with a TokenRetriever as the
 * WebView's client. A constructor or show(TokenRetriever) takes the URL. init builds the vertical
 * container and drops the title. setUpWebView adds a fresh WebView. Showing the dialog attaches
 * the container through onCreate, and start clears cookies and loads the URL.
 */
package ru.valvonex.framework.social;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ru.valvonex.framework.FrameworkResources;
import ru.valvonex.framework.utils.BaseConstants;

@SuppressLint("SetJavaScriptEnabled")
public class AuthDialog extends Dialog implements BaseConstants.SocialKeys {

    private WebView mWebView;
    private LinearLayout mContent;
    /**
     * onCreate subtracts the second entry, in density-independent units, from the display height;
     * the array used depends on the orientation.
     */
    final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
    final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
    final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
    private String mUrl;
    private WebViewClient client;

    public AuthDialog(Context context) {
        super(context, FrameworkResources.R.style.AppThemeDialogLight);
    }

    public AuthDialog(Context context, int service , OnLogin onLogin) {
        super(context, FrameworkResources.R.style.AppThemeDialogLight);

        // Only service codes 0 to 2 go on; any other code dismisses the dialog and returns before
        // a retriever or WebView exists.
        switch(service){
            case 0:
            case 1:
            case 2:
                break;
            default:
                dismiss();
                return;
        }
        TokenRetriever retr = TokenRetriever.getByService(service, this, onLogin);
        mUrl = retr.getAuthUrl();
        client = retr;
        // init has to run before show, because requestWindowFeature must come before the dialog
        // creates its content, and onCreate needs the container.
        init();
        setUpWebView();
        show();
        start();
    }

    public AuthDialog(TokenRetriever retr, Context context, String url){
        super(context, FrameworkResources.R.style.AppThemeDialogLight);
        mUrl = url;
        client = retr;

        init();
        setUpWebView();
        show();
    }

    /**
     * Reuses the dialog for another retriever. The container is built only on first use; otherwise
     * the old WebView is removed first, so one WebView remains once the new one is added.
     */
    public void show(TokenRetriever retr) {
        mUrl = retr.getAuthUrl();
        client = retr;

        if (mContent == null) {
            init();
        } else if (mWebView != null) {
            mContent.removeView(mWebView);
        }
        setUpWebView();
        show();
        start();
    }

    public void init() {
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final float scale = getContext().getResources().getDisplayMetrics().density;
        float[] dimensions = getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE ? DIMENSIONS_DIFF_LANDSCAPE : DIMENSIONS_DIFF_PORTRAIT;
        ViewGroup decor = (ViewGroup)getWindow().getDecorView();
        // Full width, with the display height minus the offset in pixels, rounded. At density 2
        // with offset 60: 60 × 2 + 0.5 = 120.5 truncates to 120, so a 1280-pixel display gives
        // 1160.
        decor.addView(mContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                display.getHeight() - (int) ((dimensions[1] * scale + 0.5f))));
     }

    private void setUpWebView() {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(client);
        // JavaScript is on for the login page, while saved form data, saved passwords and the
        // cache are all turned off.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setLayoutParams(FILL);
        mContent.addView(mWebView);
    }

    public void start() {
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Every cookie is removed before loading, so the login page starts without an earlier
        // session.
        cookieManager.removeAllCookie();

        mWebView.loadUrl(mUrl);
    }
    public void stop() {
        mWebView.stopLoading();
    }
    public void destroy() {
        // Destroys the WebView if one was made, then dismisses the dialog.
        if (mWebView != null) mWebView.destroy();
        dismiss() ;
    }

    public void showFragTwo(Bundle bundle, int param, boolean type, int  nextLvl) {
    }

    public interface OnLogin{
        void onLogin(int social_id, Service service);
    }



}
