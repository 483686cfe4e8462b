/*
 * Shows a title-less dialog whose WebView walks the user through a social login page; a
 * TokenRetriever acts as the WebView client and decides when the flow is over. The first
 * constructor picks the retriever by service code when none is given, loads its auth URL and shows
 * itself. The second constructor takes an explicit URL and only shows, so start() must be called
 * to load it. init must run before setUpWebView, because the WebView is added to mContent;
 * onCreate later attaches mContent to the window's decor view.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

public class ShareAuthDialog extends Dialog implements BaseConstants.SocialKeys {
    /**
     * Height in dp subtracted from the display height in onCreate, chosen by orientation; only
     * index 1 is read.
     */
    final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
    final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
    final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    private String mUrl;
    private WebView mWebView;
    private LinearLayout mContent;

    private WebViewClient client;

    public ShareAuthDialog(Context context, int service, AuthDialog.OnLogin listener, TokenRetriever client) {
        super(context);
        // The retriever is built with this dialog so it can dismiss it; if construction fails, the
        // error is logged and the dialog is never shown.
        if (client == null) {
            try {
                client = TokenRetriever.getByShareService(service, this, listener);
            } catch (Exception e) {
                L.e(e);
            }
        }
        if (client == null) return;
        mUrl = client.getAuthUrl();
        this.client = client;
        init();
        setUpWebView();
        start();
        show();
    }

    public ShareAuthDialog(TokenRetriever client, Context context, String url) {
        super(context);
        mUrl = url;
        this.client = client;
        init();
        setUpWebView();
        show();
    }

    public void showFragTwo(Bundle data, int viewWidth, boolean searchVisible, int viewHeight) {

    }

    public void init() {
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        // requestWindowFeature must come before the dialog content is created, which is why it
        // runs from the constructor before show().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Display display = getWindow().getWindowManager().getDefaultDisplay();
        final float scale = getContext().getResources().getDisplayMetrics().density;
        float[] dimensions = getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE ? DIMENSIONS_DIFF_LANDSCAPE : DIMENSIONS_DIFF_PORTRAIT;

        // mContent goes straight onto the decor view; e.g. a portrait display 1280 px high at
        // density 2 gives 1280 - (int)(60*2+0.5) = 1160 px.
        ViewGroup windows = (ViewGroup) getWindow().getDecorView();
        windows.addView(mContent,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, display.getHeight()
                        - (int) (dimensions[1] * scale + 0.5f)));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The retriever sees every page start, which is how the end of the login is detected.
        mWebView.setWebViewClient(client);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Form data, passwords and page cache are not stored by the WebView during the login.
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setLayoutParams(FILL);
        mContent.addView(mWebView);
    }

    public void start() {
        mWebView.loadUrl(mUrl);
    }

    public void stop() {
        mWebView.stopLoading();
    }

    /**
     * The null check covers a dialog whose retriever could not be built, where no WebView exists.
     */
    public void destroy() {
        if (mWebView != null) mWebView.destroy();
        dismiss();
    }
}
