/*
 * Hosts the app's screens in one fragment container and decides which screen to show from saved
 * state, intent extras, URL data or menu clicks. createFragment turns each integer type constant
 * into a fragment instance. The activity subscribes to Presenter in onCreate and unsubscribes in
 * onDestroy, and handleMessage reacts to its numeric messages. While the activity is resumed,
 * run() re-posts itself to send a view message every five seconds. Tablets get a ListView menu
 * whose row index selects one of four top-level screens; phones get a DrawerLayout plus
 * MainMenuFragment. Facebook sessions, search, pending purchases, push registration and analytics
 * are hooked into the lifecycle methods.
 */
package ru.valvonex.kids.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.amazon.insights.AmazonInsights;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;
import com.yandex.metrica.Counter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ru.valvonex.child.R;
import ru.valvonex.client.billingUtils.Purchase;
import ru.valvonex.client.view.widget.images.loader.ImageFetcher;
import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.model.AppVersionHolder;
import ru.valvonex.framework.model.AppVersionInfo;
import ru.valvonex.framework.model.GAHelper;
import ru.valvonex.framework.model.IviJsonRpc;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.social.AuthDialog;
import ru.valvonex.framework.social.Service;
import ru.valvonex.framework.utils.AmazonUtils;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.LoginPasswordContainer;
import ru.valvonex.framework.utils.TnsHelper;
import ru.valvonex.framework.view.BaseFragment;
import ru.valvonex.framework.view.Builder;
import ru.valvonex.framework.view.GrandOneLayoutActivity;
import ru.valvonex.framework.view.ProgressDialog;
import ru.valvonex.kids.billing.BasePurchaseListener;
import ru.valvonex.kids.billing.BillingHelper;
import ru.valvonex.kids.billing.PurchaseActivator;
import ru.valvonex.kids.c2dm.C2DMHelper;
import ru.valvonex.kids.model.AppStartHelper;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.SearchInfo;
import ru.valvonex.kids.model.downloads.DownloadHelper;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.utils.BuildConfiguration;
import ru.valvonex.kids.utils.Constants;
import ru.valvonex.kids.utils.UrlSchemeUtils;
import ru.valvonex.kids.view.widget.ActionBarDrawerToogle;
import ru.valvonex.kids.view.widget.SearchController;
import ru.valvonex.kids.view.widget.SerialDownloadsFragment;
import ru.valvonex.kids.view.widget.StartScreenContoller;
import ru.valvonex.kids.view.widget.mainpage.BaseMainMenuItem;
import ru.valvonex.kids.view.widget.mainpage.MainMenuAdapter;
import ru.valvonex.kids.view.widget.mainpage.MainMenuItem;

/**
 * The activity serves as the Runnable posted to handler, as the Handler.Callback whose
 * handleMessage returns false for codes it does not handle, and as the click listener for action
 * bar buttons and tablet menu rows.
 */
public class MainActivity extends GrandOneLayoutActivity implements
        View.OnClickListener,
        Handler.Callback,
        Runnable,
        AdapterView.OnItemClickListener,
        BaseConstants.SocialKeys,
        SearchController.OnSearchListener,
        UrlSchemeUtils.UrlSchemeObserver {
    /**
     * Request codes checked in onActivityResult. A RESULT_OK return carrying data for
     * REQUEST_CODE_VIDEO_PLAYER opens the subscription promo screen.
     */
    public static final int REQUEST_CODE_VOICE_SEARCH = 1;
    public static final int REQUEST_CODE_VIDEO_PLAYER = 2;
    /**
     * prepareStackElements reads these intent extras: KEY_FRAGMENT picks the fragment type and
     * KEY_BUNDLE holds the arguments passed along with it.
     */
    public static final String KEY_BUNDLE = "key_bundle";
    public static final String KEY_FRAGMENT = "key_fragment";
    public static final String KEY_OPEN_SUBSCRIPTION_PROMO = "key_open_subscription_promo";

    /**
     * When KEY_MESSAGE is true in the launch extras, the catalog opens and KEY_MESSAGE_TEXT is
     * shown in a dialog that can only be closed with Ok.
     */
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_MESSAGE_TEXT = "key_message_text";
    public static final String KEY_SCROLL_TO = "key_scrool_to";
    /**
     * Fragment type ids used by createFragment and the navigation methods. No type uses 0, and
     * isFirstLaunch relies on that: getInt(KEY_FRAGMENT) returns 0 when the key is absent, which
     * it treats as "no target screen".
     */
    public static final int FRAGMENT_MAIN_CATALOG = 2;
    public static final int FRAGMENT_MAIN_DOWNLOADS = 3;
    public static final int FRAGMENT_MAIN_FAVORITES = 4;
    public static final int FRAGMENT_MAIN_SETTINGS = 5;
    public static final int FRAGMENT_SELECTION = 6;
    public static final int FRAGMENT_SERIAL = 7;
    public static final int FRAGMENT_DOWNLOAD_SETTINGS = 8;
    public static final int FRAGMENT_REPORT_A_PROBLEM = 9;
    public static final int FRAGMENT_LOGIN = 10;
    public static final int FRAGMENT_AGREEMENT = 11;
    public static final int FRAGMENT_PROFILE = 12;
    public static final int FRAGMENT_SEARCH = 13;
    public static final int FRAGMENT_SUBSCRIPTION_PROMO = 14;
    public static final int FRAGMENT_DOWNLOADS_SERIAL = 15;

    /**
     * Written on tablets in onSaveInstanceState and read back in openFromSavedState. URL scheme
     * extras also carry it, with -1 meaning "no menu row".
     */
    public static final String KEY_MENU_ITEM_POSITION = "key_menu_item_position";
    public static final String KEY_TUTORIAL_SHOWED = "tutorial_showed";
    /**
     * Receives every lifecycle call below (create, resume, pause, save, activity result, destroy)
     * so the Facebook session follows this activity and reports to fbCallback.
     */
    private UiLifecycleHelper fbLifeCycleHelper;

    /**
     * Открывает MainActivity и показывает фрагмент,
     * определенный в параметрах.
     *
     * @param activity         Activity из которой открывается этот экран.
     * @param targetFragment   Фрагмент который необходимо открыть.
     */
    public static void showFragment(Activity activity, int targetFragment, Bundle extrasForFragmet) {
        // FLAG_ACTIVITY_SINGLE_TOP means that when MainActivity is already on top, no new instance
        // is created; the intent reaches onNewIntent and is routed through prepareStackElements
        // with fromNewIntent set to true.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(KEY_BUNDLE, extrasForFragmet);
        intent.putExtra(KEY_FRAGMENT, targetFragment);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Показывает экран сообщения о проблеме.
     *
     * @param activity Activity из которой открывается этот экран.
     */
    public static void showReportFragment(Activity activity, Bundle extras) {
        // On tablets the report screen lives inside the settings fragment, so the caller's bundle
        // is changed in place (or created when null) to carry the settings item index. Phones open
        // type 9 with the extras unchanged.
        if (BaseUtils.isTablet()) {
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putInt("key_settings_item", 1); // 1 - Report A Problem
            showFragment(activity, FRAGMENT_MAIN_SETTINGS, extras);
        } else {
            showFragment(activity, FRAGMENT_REPORT_A_PROBLEM, extras);
        }
    }

    /**
     * Время последнего тача.
     */
    public static long lastTouch = 0;

    private SearchController mSearchController;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToogle mDrawerToogle;
    private StartScreenContoller mStartScreenContoller;
    /**
     * Created in initViews. On phones each onResume places it into R.id.main_menu; on tablets it
     * is never attached.
     */
    private MainMenuFragment mMainMenuFragment;

    /**
     * True only between onResume and onPause. run() checks it, so a callback already queued when
     * the activity pauses does not schedule another.
     */
    private boolean active = false;
    /**
     * Built only on tablets and stays null on phones. Every shown path that calls setSelectedItem
     * or reads the selected position first checks isTablet() or that the adapter is non-null.
     */
    private MainMenuAdapter adapter = null;
    /**
     * Refilled by getItems each time; its order fixes what each row index means in setFragment.
     */
    private List<BaseMainMenuItem> items = new ArrayList<BaseMainMenuItem>();
    /**
     * handler drives the five-second polling in run(). handlerDialog only posts showUserGuide
     * after the start screen hides.
     */
    private Handler handler;
    private Handler handlerDialog;

    private Session.StatusCallback fbCallback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onFbSessionStateChange(session, state, exception);
        }
    };

    /**
     * Holds the onCreate bundle so that isFirstLaunch can tell a fresh start. onResume replaces it
     * with an empty Bundle, so isFirstLaunch returns false after the first resume. onDestroy
     * clears it.
     */
    Bundle savedState = null;
    /**
     * Created anew on each Facebook login through loginInSocialNetwork; onComplete reads its
     * access token.
     */
    public Facebook facebook = null;

    /**
     * Acts only when the session is opened or its token refreshed and no user is logged in yet. It
     * then builds a Facebook credential container from the access token and the stored
     * MERGE_FB_ACCOUNT flag (false when unset) and sends it as model message 6208. Any exception
     * is logged and swallowed so the callback cannot crash the activity. Closed sessions are
     * ignored.
     */
    private void onFbSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.equals(SessionState.OPENED_TOKEN_UPDATED) ||
                state.equals(SessionState.OPENED)) {
            try {
                if (UserController.getInstance().getCurrentUser() == null) {
                    boolean toMerge = PreferencesManager.getInst().get("MERGE_FB_ACCOUNT", false);
                    LoginPasswordContainer container =
                            LoginPasswordContainer.createFacebook(session.getAccessToken(),
                                    toMerge);
                    Presenter.getInst().sendModelMessage(6208, container);
                }
            } catch (Exception e) {
                L.e(e);
            }
        } else if (state.isClosed()) {
            //Сессия завершена
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keeps the static lastTouch stamp for code outside this class. While a finger is down it
        // holds Long.MAX_VALUE, so any elapsed-time check against it cannot pass. On ACTION_UP or
        // ACTION_CANCEL it becomes the current time in milliseconds. The event is always passed on
        // to super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = Long.MAX_VALUE;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastTouch = System.currentTimeMillis();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards rotation and other configuration changes to the fragment helper, since the
        // activity handles them itself rather than being recreated.
        getFragmentHelper().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected ProgressDialog mSpinner;

    @Override
    public void run() {
        if (active) {
            Presenter.getInst().sendViewMessage(1000);
            handler.postDelayed(this, 5000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadHelper.getInstance().startUpdateService();
        Counter.sharedInstance().onResumeActivity(this);

        AmazonInsights amazonInsights = AmazonUtils.getAmazon();
        if (amazonInsights != null) {
            AmazonUtils.getAmazon().getSessionClient().resumeSession();
        }

        if (!BaseUtils.isTablet()) {
            getFragmentHelper().replaceFragment(mMainMenuFragment, R.id.main_menu);
        }
        // When the build enables random device ids, message 6201 is sent again on every resume, in
        // addition to the send in loadDataOnStart.
        if (BaseBuildConfiguration.giveRandomDeviceId) {
            Presenter.getInst().sendModelMessage(6201);
        }
        getFragmentHelper().onResume();
        fbLifeCycleHelper.onResume();
        active = true;
        handler.post(this);
        IviJsonRpc.checkFirstStartAndCreateUidIfNeed();
        // Turns savedState non-null, which makes isFirstLaunch false from now on.
        savedState = new Bundle();
    }

    @Override
    public int getStackSize() {
        return stack.size();
    }

    /**
     * Goes back one step only when the top stack element equals (by StackElement.equals) an
     * element built from the given type and extras. Otherwise nothing happens. Because it calls
     * onBackPressed, an open search bar is closed instead of the fragment.
     */
    public void closeFragment(Bundle extras, int type) {
        if (stack.size() > 0) {
            StackElement element = stack.get(stack.size() - 1);
            StackElement elementCur = new StackElement();
            elementCur.name = type;
            elementCur.bundle = extras;
            if (elementCur.equals(element)) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onPause() {
        fbLifeCycleHelper.onPause();
        Counter.sharedInstance().onPauseActivity(this);
        AmazonInsights amazonInsights = AmazonUtils.getAmazon();
        if (amazonInsights != null) {
            AmazonUtils.getAmazon().getEventClient().submitEvents();
            AmazonUtils.getAmazon().getSessionClient().pauseSession();
        }

        active = false;
        handler.removeCallbacks(this);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        fbLifeCycleHelper.onSaveInstanceState(outState);
        outState.putInt("stack_key_size", stack.size());
        for (int i = 0; i < stack.size(); i++) {
            stack.get(i).saveToBundle("stack_key_" + i, outState);
        }
        if (BaseUtils.isTablet()) {
            int itemPosition = adapter.getSelectedItemPosition();
            outState.putInt(KEY_MENU_ITEM_POSITION, itemPosition);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscribes to Presenter before anything else so that replies to the model messages sent
        // during startup reach handleMessage.
        Presenter.getInst().subscribe(this);

        // The open-application event with a random id in the range 0 to 999999999 fires only on a
        // fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            int eventId = new Random().nextInt(1000000000);
            TnsHelper.openApplication(eventId);
        }
        AppVersionHolder.load();
        AppVersionHolder.getInfo(new AppVersionListener(this.getApplicationContext()));

        savedState = savedInstanceState;
        setEnableActivity(false);

        // Orientation is requested before super.onCreate: tablets follow the sensor in landscape,
        // phones stay in portrait.
        if (BaseUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        // Marks the app start as not ready; handleMessage sets it ready once message 6206 or 6306
        // reports a validated session.
        AppStartHelper.instance.setAppStartReady(false);

        fbLifeCycleHelper = new UiLifecycleHelper(this, fbCallback);
        fbLifeCycleHelper.onCreate(savedInstanceState);

        mSpinner = new ProgressDialog(this);
        mSpinner.setMessage("Подождите...");
        mSpinner.setCancelable(false);

        handler = new Handler();
        handlerDialog = new Handler();

        // Устанавливаем макет для MainActivity
        setContentView(R.layout.activity_main);

        // initViews needs the views from setContentView, which is why it comes after it.
        // Notifications and data loading come last.
        initViews();
        initNotification();
        loadDataOnStart();
    }

    /**
     * On tablets it builds the menu list and selects row 0 (the catalog); on phones it sets up the
     * drawer. The start screen is shown only when the build enables it and isFirstLaunch is true.
     * In that case pending purchases wait for the screen to hide; otherwise they are handled right
     * away.
     */
    private void initViews() {
        mSearchController = new SearchController(this);
        mSearchController.setOnSearchListener(this);
        if (BaseUtils.isTablet()) {
            adapter = new MainMenuAdapter(getItems(), getLayoutInflater());
            ListView listView = (ListView) findViewById(R.id.list_view_menu);
            listView.setDividerHeight(0);
            listView.setOnItemClickListener(this);

            listView.setAdapter(adapter);
            setSelectedItem(0);
        } else {
            initPhoneViews();
        }

        mStartScreenContoller = new StartScreenContoller(this,
                StartScreenContoller.Mode.TIMER);
        mStartScreenContoller.setStartScreenLoadListener(startScreenLoadListener);
        if (BuildConfiguration.showStartScreen && isFirstLaunch()) {
            GAHelperKids.trackScreen(GAHelperKids.Screen.startscreen);
            mStartScreenContoller.showStartScreen();
        } else {
            enablePurchaseActivatorIfNeeded();
        }

        mMainMenuFragment = new MainMenuFragment();
    }

    /**
     * This is the only place that posts showUserGuide. The guide and the startup dialogs therefore
     * appear only after a start screen has been shown and hidden, and pending purchases are
     * activated at the same moment.
     */
    private StartScreenContoller.StartScreenLoadListener startScreenLoadListener = new StartScreenContoller.StartScreenLoadListener() {

        @Override
        public void onHide() {
            handlerDialog.post(showUserGuide);
            enablePurchaseActivatorIfNeeded();
        }
    };

    private void initPhoneViews() {
        // The toggle is both the drawer listener and the action bar indicator; syncState aligns
        // its icon with the drawer's current open or closed state.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToogle = new ActionBarDrawerToogle(this,
                mDrawerLayout, R.drawable.ic_drawer);
        mDrawerLayout.setDrawerListener(mDrawerToogle);
        mDrawerToogle.syncState();
    }

    /**
     * Returns null on tablets, because only initPhoneViews creates the toggle.
     */
    public ActionBarDrawerToogle getDrawerToggle() {
        return mDrawerToogle;
    }

    /**
     * Sends startup model messages 6201, 1102 and 1036 and requests an update from FvodController.
     * handleMessage repeats 1036 and the update after session validation.
     */
    private void loadDataOnStart() {
        Presenter.getInst().sendModelMessage(6201);
        Presenter.getInst().sendModelMessage(1102);
        Presenter.getInst().sendModelMessage(1036);
        FvodController.getInstance().requestUpdate();
    }

    private void initNotification() {
        // Registers for push only when the device supports it and no token is stored yet, so a
        // device that already has a token is not registered again.
        if (C2DMHelper.isC2DMSupported()) {
            String token = C2DMHelper.getToken();
            if (TextUtils.isEmpty(token)) {
                C2DMHelper.registration(getApplicationContext(),
                        "YOUR_GCM_SENDER_ID");
            }
        }
    }

    /**
     * Only when PurchaseActivator reports an unhandled purchase does it enable the activator for
     * that purchase, with BasePurchaseListener handling the outcome. onDestroy disables it.
     */
    private void enablePurchaseActivatorIfNeeded() {
        if (PurchaseActivator.hasUnhandledPurchase()) {
            final Purchase purchase = PurchaseActivator.getUnhandledPurchase();
            BillingHelper.OnPurchaseListener onPurchaseListener =
                    new BasePurchaseListener(this);
            PurchaseActivator.getInstance()
                    .enableActivator(this, purchase, onPurchaseListener);
        }
    }

    /**
     * True only for a start without saved state whose intent either has no extras or has
     * KEY_FRAGMENT at 0. For example, an intent from showFragment with FRAGMENT_SEARCH (13) gives
     * false, so the start screen is skipped.
     */
    private boolean isFirstLaunch() {
        return savedState == null
                && (getIntent().getExtras() == null || getIntent().getExtras()
                .getInt(KEY_FRAGMENT) == 0);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (!BaseUtils.isTablet()) {
            toggleMain();
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Routes the new intent through the same navigation rules as a launch, without saved state
        // and with fromNewIntent set to true.
        prepareStackElements(null, intent, true);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the views, adapter and stack exist before the first screen is
        // chosen from the saved state or the launch intent.
        prepareStackElements(savedInstanceState, getIntent(), false);
    }

    /**
     * Type 1 logs in through the Facebook SDK dialog with request code 22. On completion the token
     * is wrapped in Service(1) and passed to orderListener; on error or cancel the listener is not
     * called. Every other type opens an AuthDialog.
     */
    public void loginInSocialNetwork(int type, final AuthDialog.OnLogin orderListener) {
        if (type == 1) {
            L.e("facebook");
            facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
            facebook.authorize(MainActivity.this, Constants.BASE_PERMISSIONS, 22,
                    new Facebook.DialogListener() {
                        @Override
                        public void onFacebookError(FacebookError e) {
                        }

                        @Override
                        public void onError(com.facebook.android.DialogError e) {
                        }

                        @Override
                        public void onComplete(Bundle values) {
                            Service service = new Service(1);
                            service.setToken(facebook.getAccessToken());
                            orderListener.onLogin(1, service);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            new AuthDialog(MainActivity.this, type, orderListener);
        }
    }

    /**
     * The first matching branch wins. Order: saved state restores the tablet menu row; a message
     * flag opens the catalog with a dialog; URI data is used if UrlSchemeUtils handles it; a
     * KEY_FRAGMENT extra opens that type; a new intent without extras reselects the current tablet
     * row; anything else falls through to the catalog. A plain launcher start has no extras and no
     * data, so it reaches the last branch.
     */
    private void prepareStackElements(Bundle savedInstanceState, Intent intent, boolean fromNewIntent) {
        Bundle extras = intent.getExtras();

        if (savedInstanceState != null) {
            openFromSavedState(savedInstanceState);
        } else if (extras != null && extras.getBoolean(KEY_MESSAGE, false)) {
            openWithMessage(extras);
        } else if (intent.getData() != null && UrlSchemeUtils.openByUrlSchemeSafe(intent.getData(), this)) {
            /* do nothing */
        } else if (extras != null && extras.containsKey(KEY_FRAGMENT)) {
            showFragTwo(extras.getBundle(KEY_BUNDLE), extras.getInt(KEY_FRAGMENT), 0);
        } else if (extras == null && adapter != null && fromNewIntent) {
            if (BaseUtils.isTablet()) {
                int position = adapter.getSelectedItemPosition();
                setSelectedItem(position);
            }
        } else {
            // With FLAG_ACTIVITY_CLEAR_TOP set, the existing stack is kept and no catalog is
            // pushed.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
                stack.clear();
                showFragTwo(null, FRAGMENT_MAIN_CATALOG, 0);
            }
        }
    }

    private void openWithMessage(Bundle extras) {
        // The catalog is shown first so that the dialog appears over it. setCancelable(false)
        // means only the Ok button dismisses it.
        showFragTwo(null, FRAGMENT_MAIN_CATALOG, 0);

        Builder builder = new Builder(this);
        builder.setCancelable(false);
        builder.setMessage(extras.getString(KEY_MESSAGE_TEXT));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private void openFromSavedState(Bundle savedInstanceState) {
        // Only tablets restore the highlighted menu row; a missing key gives row 0.
        if (BaseUtils.isTablet()) {
            int position = savedInstanceState.getInt(KEY_MENU_ITEM_POSITION);
            setSelectedItem(position);
        }
    }

    @Override
    public void openFragmentFromUrlScheme(Bundle extras, int fragmentType) {
        stack.clear();//DON't REMOVE!!!
        if (extras == null) {
            showFragTwo(extras, fragmentType);
        } else {
            boolean openMainPage = extras.getBoolean("key_url_scheme_open_main_page");
            int position = extras.getInt(KEY_MENU_ITEM_POSITION, -1);
            if (position == -1) {
                if (openMainPage) {
                    pushNewStackElement(null, FRAGMENT_MAIN_CATALOG, 0);
                }
                showFragTwo(extras, fragmentType);
            } else {
                if (BaseUtils.isTablet()) {
                    setSelectedItem(position);
                    setFragment(extras, position);
                } else {
                    if (openMainPage) {
                        pushNewStackElement(null, FRAGMENT_MAIN_CATALOG, 0);
                    }
                    showFragTwo(extras, fragmentType);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (PurchaseActivator.getInstance().isEnabled()) {
            PurchaseActivator.getInstance().disableActivator();
        }
        savedState = null;
        fbLifeCycleHelper.onDestroy();
        mStartScreenContoller.onDestroy();
        Presenter.getInst().unsubscribe(this);
        ImageFetcher.getInstance().close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open search bar takes the Back press first; only when it is closed does Back reach
        // the fragment stack.
        if (mSearchController.isSearchOpen()) {
            mSearchController.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    public View getActionBarContainer() {
        return findViewById(R.id.action_bar_container);
    }

    public View getActionBarView() {
        return findViewById(R.id.action_bar);
    }

    /**
     * Replaces whatever is in the action bar container with the given layout, then resyncs the
     * drawer toggle so the indicator in the new view shows the drawer's current state.
     */
    public void setActionBarView(int layoutId) {
        ViewGroup actionBarContainer = (ViewGroup) findViewById(R.id.action_bar_container);
        actionBarContainer.removeAllViews();
        getLayoutInflater().inflate(layoutId, actionBarContainer);

        syncActionBarState();
    }

    private void syncActionBarState() {
        mDrawerToogle.syncState();
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void toggleMain() {
        View leftUpButton = getActionBarView().
                findViewById(R.id.left_action_button);
        View mainPageTitleLeftPage = getActionBarView().
                findViewById(R.id.main_page_title_left_page);

        int nextFocusId = -1;
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
            nextFocusId = -1;
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
        if (leftUpButton != null) {
            leftUpButton.setNextFocusDownId(nextFocusId);
        }
        if (mainPageTitleLeftPage != null) {
            mainPageTitleLeftPage.setNextFocusDownId(nextFocusId);
        }
    }

    @Override
    protected void onStatistics(Bundle extras, int typeWhere) {
        switch (typeWhere) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_action_button:
            case R.id.main_page_title_left_page:
                toggleMain();
                break;
            case R.id.action_button_search:
                openSearch();
                break;
        }
    }

    /**
     * showErrorDialogOnStart shows five sample dialogs on top of each other. alwaysShowUserGuide
     * shows the guide every time; otherwise it is shown once, tracked by a preference.
     */
    private Runnable showUserGuide = new Runnable() {

        @Override
        public void run() {
            if (BuildConfiguration.showErrorDialogOnStart) {
                showDialogs();
            }

            if (BuildConfiguration.alwaysShowUserGuide) {
                Dialog dialog = new DialogFragmentUserGuide(MainActivity.this,
                        R.style.Theme_Dialog_NoTitle);
                dialog.setCancelable(true);
                dialog.show();
            } else {
                showUserGuide();
            }
        }

        // Each show() opens a new window above the previous one, so the empty-space dialog ends up
        // on top and the error dialog at the bottom.
        private void showDialogs() {
            showDialogError();
            showDialogDownload();
            showDialogSubscription();
            showDialogBuySubscription();
            showDialogEmptySpace();
        }

        private void showDialogError() {
            DialogError de = new DialogError(MainActivity.this);
            de.setTitle(R.string.dialog_error);
            de.setMessage(R.string.dialog_message_service_not_work);
            de.setButtonOkText(R.string.dialog_button_ok);
            de.show();
        }

        private void showDialogDownload() {
            DialogDownload dd = new DialogDownload(MainActivity.this);
            dd.setTitle(R.string.dialog_download);
            dd.setMessage(R.string.dialog_temp_message_download);
            dd.setButtonOkText(R.string.dialog_button_download_all);
            dd.setButtonSelectText(R.string.dialog_button_download_select);
            dd.show();
        }

        private void showDialogSubscription() {
            DialogSubscription ds = new DialogSubscription(MainActivity.this);
            ds.setTitle(R.string.dialog_subscription);
            ds.setMessage(R.string.dialog_temp_message_subscription);
            ds.setButtonOkText(R.string.dialog_button_ready);
            ds.show();
        }

        private void showDialogBuySubscription() {
            DialogBuySubscription dbs = new DialogBuySubscription(MainActivity.this);
            dbs.setTitle(R.string.dialog_download);
            dbs.setMessage(R.string.dialog_temp_message_buy_subscription);
            dbs.setButtonOkText(R.string.dialog_button_buy_subscription);
            // The price shown comes from FvodController at the moment the dialog is built.
            dbs.setSubscirptionCost(FvodController.getInstance().getProductPrice());
            dbs.show();
        }

        private void showDialogEmptySpace() {
            DialogError de = new DialogError(MainActivity.this);
            de.setTitle(R.string.dialog_error);
            de.setMessage(R.string.dialog_temp_message_empty_space);
            de.setButtonOkText(R.string.dialog_button_try);
            de.show();
        }

        private void showUserGuide() {
            // The flag is stored right after show(), so the guide does not return even if it is
            // dismissed at once or the app is killed while it is open.
            boolean isUserGuideShowed = PreferencesManager.getInst().get(
                    "pref_user_guide_showed", false);
            if (!isUserGuideShowed) {
                Dialog dialog = new DialogFragmentUserGuide(MainActivity.this,
                        R.style.Theme_Dialog_NoTitle);
                dialog.setCancelable(true);
                dialog.show();
                PreferencesManager.getInst().put(
                        "pref_user_guide_showed", true);
            }
        }
    };

    /**
     * A static class holding only the application context, so the listener passed to
     * AppVersionHolder holds no reference to the activity.
     */
    private static class AppVersionListener implements AppVersionHolder.IAppVersionistener, GAHelper.OnGAInitializedListener {
        private Context mContext;

        private AppVersionListener(Context context) {
            mContext = context;
        }

        @Override
        public void onInfo(AppVersionInfo info) {
            // With a gaId the tracker is initialized and reports back through onGAInitialized;
            // without one, initialization is marked as failed.
            if (info.gaId != null) {
                GAHelperKids.initialize(mContext, info.gaId, this);
            } else {
                GAHelperKids.failInitialize();
            }
        }

        @Override
        public void onGAInitialized() {
            // Builds the platform and app version parameters. If the package lookup fails, the
            // appVersion key is left out. ACTIVATION_ID reads true when unset and is then stored
            // as false, so only the first initialization sees it as true.
            Map<String, String> param = new HashMap<String, String>();
            param.put("Platform", BaseUtils.isTablet() ? "Android-tablets" : "Android-phones");
            try {
                String appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                param.put("appVersion", appVersion);
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (PreferencesManager.getInst().get(Constants.ACTIVATION_ID, true)) {
                PreferencesManager.getInst().put(Constants.ACTIVATION_ID, false);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            // Both codes mean the session was validated: data message 1036 and the fvod update are
            // requested again, and the app start is marked ready.
            case 6206:
            case 6306:
                L.dTag("Auth", "User session validated");
                final Presenter presenter = Presenter.getInst();
                presenter.sendModelMessage(1036);
                FvodController.getInstance().requestUpdate();
                AppStartHelper.instance.setAppStartReady(true);
                break;
            case 6305:
                AppStartHelper.instance.pushTokenReceived();
                break;

            case 1001:
                break;

            case 1002:
                DownloadHelper.getInstance().startUpdateService();
                break;
            case 1032:
                handleDownloadError(msg);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * arg1 selects the error kind; any other value shows nothing.
     */
    private void handleDownloadError(Message msg) {
        switch (msg.arg1) {
            case DownloadHelper.ERROR_UNKNOWN:
                Toast.makeText(this, R.string.download_error, Toast.LENGTH_SHORT).show();
                break;
            case DownloadHelper.ERROR_INTERNAL:
                showErrorDialog(getString(R.string.dialog_download_error));
                break;
            case DownloadHelper.ERROR_INSUFFICIENT_SPACE:
                // msg.obj must be a Long byte count. Integer division truncates to whole
                // megabytes: 157286400 bytes gives 150, and 1500000 bytes gives 1.
                int spaceToFreeMb = (int) ((Long) msg.obj / 1024 / 1024);
                showErrorDialog(getString(R.string.dialog_insufficient_space_error, spaceToFreeMb));
                break;
            case DownloadHelper.ERROR_GEO:
                showErrorDialog(getString(R.string.dialog_geo_error_msg_en));
                break;
        }
    }

    private void showErrorDialog(String message) {
        DialogError de = new DialogError(MainActivity.this);
        de.setTitle(R.string.dialog_error);
        de.setMessage(message);
        de.setButtonOkText(android.R.string.ok);
        de.show();
    }


    @Override
    public void onSearchClick(String word, boolean isFragment) {
        if (isFragment) {
            SearchInfo searchInfo = new SearchInfo(word);
            Presenter.getInst().sendModelMessage(1018, 0, 0, searchInfo);
        } else {
            Bundle extras = new Bundle();
            extras.putString("key_search_word", word);
            showFragTwo(extras, FRAGMENT_SEARCH);
        }
    }

    @Override
    public void onSearchClose(String word) {
        // Tells the views, through message 1026, which word was in the bar when it closed.
        Presenter.getInst().sendViewMessage(1026, word);
    }

    /**
     * Reused so that at most one sending dialog is on screen. showProgressDialogSending skips
     * creating one while it is showing, and dismiss resets the field so the next call creates a
     * fresh one.
     */
    private ProgressDialog progressDialogSending = null;

    public void showProgressDialogSending(String message) {
        if (progressDialogSending == null || !progressDialogSending.isShowing()) {
            progressDialogSending = ProgressDialog.show(R.style.AppThemeDialogLight,
                    this, "", message);
        }
    }

    public void dismissProgressDialogSending() {
        if (progressDialogSending != null && progressDialogSending.isShowing()) {
            progressDialogSending.dismiss();
            progressDialogSending = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_VOICE_SEARCH:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final List<String> results =
                            data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    if (!results.isEmpty()) {
                        mSearchController.setVoiceSearchResults(results);
                    }
                }
                break;
            case REQUEST_CODE_VIDEO_PLAYER:
                if (resultCode == Activity.RESULT_OK
                        && data != null) {
                    showFragTwo(null, FRAGMENT_SUBSCRIPTION_PROMO);
                }
                break;
        }

        this.fbLifeCycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public BaseFragment createFragment(int type) {
        BaseFragment fragment = null;
        switch (type) {
            case FRAGMENT_MAIN_CATALOG:
                fragment = new MainCatalogFragment();
                break;
            case FRAGMENT_MAIN_DOWNLOADS:
                fragment = new MainDownloadsFragment();
                break;
            case FRAGMENT_MAIN_FAVORITES:
                fragment = new MainFavoritesFragment();
                break;
            case FRAGMENT_MAIN_SETTINGS:
                if (BaseUtils.isTablet()) {
                    fragment = new MainSettingsFragment();
                } else {
                    fragment = new MainSettingsFragmentPhone();
                }
                break;
            case FRAGMENT_SELECTION:
                fragment = new FragmentSelection();
                break;
            case FRAGMENT_SERIAL:
                fragment = new FragmentSerial();
                break;
            case FRAGMENT_DOWNLOAD_SETTINGS:
                fragment = new FragmentDownloadSettings();
                break;
            case FRAGMENT_REPORT_A_PROBLEM:
                fragment = new FragmentReportAProblem();
                break;
            case FRAGMENT_LOGIN:
                fragment = new FragmentLogin();
                break;
            case FRAGMENT_AGREEMENT:
                fragment = new FragmentAgreement();
                break;
            case FRAGMENT_PROFILE:
                fragment = new FragmentProfile();
                break;
            case FRAGMENT_SEARCH:
                fragment = new FragmentSearch();
                break;
            case FRAGMENT_SUBSCRIPTION_PROMO:
                fragment = new FragmentSubscriptionPromo();
                break;
            case FRAGMENT_DOWNLOADS_SERIAL:
                fragment = new SerialDownloadsFragment();
                break;
        }
        return fragment;
    }

    public ProgressDialog getSpinner() {
        return mSpinner;
    }

    @Override
    protected int getMainFragmentIndex() {
        return FRAGMENT_MAIN_CATALOG;
    }

    @Override
    protected void beforeFragmentShowing(int typeWhat, int index) {
        // Сдвигать окно при появлении мягкой клавиатуры
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.base_fragment;
    }

    @Override
    protected void setMenuSelection(Bundle extras, int typeWhat) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setSelectedItem(position);
        setFragment(position);
    }

    /**
     * The selection is held in the static MainMenuItem.itemSelected, and notifyDataSetChanged
     * redraws the rows so the highlight moves. Every call here sits in a tablet-only path, because
     * adapter is null on phones.
     */
    private void setSelectedItem(int position) {
        IListItem item = adapter.getItem(position);
        MainMenuItem.itemSelected = item;
        adapter.notifyDataSetChanged();
    }

    private void setFragment(int position) {
        setFragment(null, position);
    }

    /**
     * Clears the stack before opening the screen for the row. Rows 0 to 3 map to catalog,
     * downloads, favorites and settings, the same order getItems adds them in. Any other position
     * leaves the stack empty and opens nothing.
     */
    private void setFragment(Bundle extras, int position) {
        stack.clear();
        switch (position) {
            case 0:
                showFragTwo(extras, MainActivity.FRAGMENT_MAIN_CATALOG);
                break;
            case 1:
                showFragTwo(extras, MainActivity.FRAGMENT_MAIN_DOWNLOADS);
                break;
            case 2:
                showFragTwo(extras, MainActivity.FRAGMENT_MAIN_FAVORITES);
                break;
            case 3:
                showFragTwo(extras, MainActivity.FRAGMENT_MAIN_SETTINGS);
                break;
        }
    }

    /**
     * The row order here must stay in step with the position switch in setFragment.
     */
    private List<? extends IListItem> getItems() {
        items.clear();
        items.add(new MainMenuItem(BaseMainMenuItem.ITEM_CATALOG));
        items.add(new MainMenuItem(BaseMainMenuItem.ITEM_DOWNLOADS));
        items.add(new MainMenuItem(BaseMainMenuItem.ITEM_FAVORITE));
        items.add(new MainMenuItem(BaseMainMenuItem.ITEM_SETTINGS));

        return items;
    }

    public void openSearch() {
        openSearch(null);
    }

    /**
     * The controller is told whether a search fragment is already on top, together with an
     * optional preset word.
     */
    public void openSearch(String word) {
        mSearchController.openSearch(isSearchFragmentOpen(), word);
    }

    /**
     * True only when the stack is non-empty and its top element is FRAGMENT_SEARCH (13).
     */
    private boolean isSearchFragmentOpen() {
        boolean isSearchFragmentOpen = false;
        if (!stack.isEmpty()) {
            StackElement element = stack.peek();
            isSearchFragmentOpen = element.name == FRAGMENT_SEARCH;
        }

        return isSearchFragmentOpen;
    }

}
