/*
 * Shows the main catalogue screen as a ListView whose rows are rebuilt from a MainCatalogInfo
 * snapshot, with tabs, a promo block, a poster grid and offline placeholders. onStart sends a
 * fresh MainCatalogInfo to the Presenter model, and the results come back through handleMessage
 * into onInfo, which swaps the snapshot and rebuilds the adapter rows. Scrolling to the bottom and
 * switching tabs request further pages through loadCatalogInfo, and those replies arrive the same
 * way. Single and double clicks on posters open players, manage downloads or toggle favourites. A
 * purchase triggered from the favourites dialog reports back through the billing callbacks.
 * Arguments from a URL scheme can start playback once on start.
 */
package ru.valvonex.kids.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.billing.BillingHelper;
import ru.valvonex.kids.favorites.FavoritesManager;
import ru.valvonex.kids.media.FavoritesPlayerActivity;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.MainCatalogInfoListener;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.model.SubscriptionBuyer;
import ru.valvonex.kids.model.downloads.DownloadHelper;
import ru.valvonex.kids.model.downloads.DownloadUtils;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.utils.PromoAnimation;
import ru.valvonex.kids.utils.ViewUtils;
import ru.valvonex.kids.view.widget.ListItemAdapter;
import ru.valvonex.kids.view.widget.ListItemIndent;
import ru.valvonex.kids.view.widget.ListItemPromoBlock;
import ru.valvonex.kids.view.widget.MainCatalogTabs;
import ru.valvonex.kids.view.widget.OnDoubleClickListener;
import ru.valvonex.kids.view.widget.OnItemClickListener;

/**
 * Showing popular and catalog.
 */
public class MainCatalogFragment extends MainListFragment implements Handler.Callback, View.OnClickListener,
        MainCatalogInfoListener, Runnable, OnItemClickListener<ShortContentInfo>, OnDoubleClickListener<ShortContentInfo>, BillingHelper.OnPurchaseListener {


    /**
     * Row type of the spacer that getItems and getNetworkStubItems always put first, and the type
     * animateTopVisibleListViewItem checks to decide whether the promo animates.
     */
    public static final int ITEM_INDENT = 0;
    public static final String KEY_TAB = "key_main_catalog_tab";

    private ListItemAdapter adapter;
    private MainCatalogInfo mainCatalogInfo;
    private ListItemPromoBlock mPromoBlock;
    private PromoAnimation mPromoAnimation;
    private DownloadHelper mDownloadHelper;

    @Override
    public int getName() {
        return MainActivity.FRAGMENT_MAIN_CATALOG;
    }

    /**
     * Switching to TAB_ALL resets that tab's paging counters and contents and asks for page 1.
     * updateList then runs at once, so the list may show without catalogue rows until the model's
     * reply reaches onInfo. Other tabs just rebuild from data already held.
     */
    private MainCatalogTabs.OnCatalogTabChangedListener onCatalogTabChangedListener = new MainCatalogTabs.OnCatalogTabChangedListener() {
        @Override
        public void onTabChanged(int newTab) {
            mainCatalogInfo.setCurrentTab(newTab);
            if (newTab == MainCatalogTabs.TAB_ALL) {
                mainCatalogInfo.catalogInfoAll.lastLoadedPage = 0;
                mainCatalogInfo.catalogInfoAll.loadingPage = 0;
                mainCatalogInfo.clearTab(newTab);
                loadCatalogInfo(1);
            }
            updateList();
        }
    };

    /**
     * Routes the buy action from the no-subscription dialog to buySubscription, passing this
     * fragment so the purchase result comes back to onSubscriptionPurchased or onPurchaseFailed.
     */
    private SubscriptionBuyer.OnSubscriptionBuyListener onSubscriptionBuyListener = new SubscriptionBuyer.OnSubscriptionBuyListener() {
        @Override
        public void buySubscription() {
            MainCatalogFragment.this.buySubscription(MainCatalogFragment.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscribes before super.onCreate, so Presenter replies can reach handleMessage.
        // onDestroy removes the subscription.
        Presenter.getInst().subscribe(this);
        GAHelperKids.trackScreen(GAHelperKids.Screen.index);

        super.onCreate(savedInstanceState);
        // init builds the adapter from getItems while mainCatalogInfo is still null, so the first
        // row set holds only the indent row.
        init();
        mDownloadHelper = DownloadHelper.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        requestMainCatalogInfo();
        // Runs after the catalogue request is sent, so playback from a URL scheme starts alongside
        // the first load.
        startVideoFromUrlScheme();
    }

    @Override
    public void onResume() {
        // Tab 2 restarts its paging on every resume, so the adapter is refilled from page 1.
        // mainCatalogInfo is non-null here because onStart assigns it first.
        super.onResume();
        if (mainCatalogInfo.getCurrentTab() == MainCatalogTabs.TAB_ALL) {
            onCatalogTabChangedListener.onTabChanged(2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_catalog, null);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(this);
        setAnimateListViewPosition(1);
        setTopPanelView(view, R.layout.panel_main_catalog);
        setTopPanelShadowEnable();
        MainCatalogTabs mainCatalogTabs = (MainCatalogTabs)getTopPanelView(view).findViewById(R.id.main_catalog_tabs);
        // The tab shown comes from fragment arguments and defaults to 1 when KEY_TAB is absent,
        // the same value requestMainCatalogInfo gives the model.
        mainCatalogTabs.setCurrentTab(getCurrentTab());
        mainCatalogTabs.setOnCatalogTabChangedListener(onCatalogTabChangedListener);

        // On tablets the top panel has its own search button handled in onClick. Phones instead
        // get an action bar title and icon.
        if (BaseUtils.isTablet()) {
            getTopPanelView(view).findViewById(R.id.search).setOnClickListener(this);
        } else {
            setActionBarTitle(R.string.main_menu_item_catalog, R.drawable.action_bar_icon_catalogue);
        }
        return view;
    }

    @Override
    public void animateTopVisibleListViewItem(View animateView, IListItem listItem, boolean setToNormalSize) {
        // When the top visible row is anything but the indent, the promo is returned to normal
        // size. Otherwise the indent view is animated.
        if (listItem.getType() != MainCatalogFragment.ITEM_INDENT) {
            mPromoAnimation.animateToNormalSize();
        } else {
            mPromoAnimation.animate(animateView);
        }
    }

    @Override
    public void onDestroy() {
        Presenter.getInst().unsubscribe(this);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search:
                openSearchInput();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only for the codes handled below. Any other message is left to other
        // handlers.
        boolean b = false;
        switch (msg.what) {
            case 1004:
                onInfo((MainCatalogInfo) msg.obj);
                b = true;
                break;
            case 1002:
                // After re-requesting the catalogue there is no break, so this case continues into
                // 1027 and also runs updateItem with the same message.
                requestMainCatalogInfo();
            case 1027:
                updateItem(msg);
                b = true;
                break;
            case 1006:
                onInfo((MainCatalogInfo) msg.obj);
                b = true;
                break;
            case 6302:
                adapter.notifyDataSetChanged();
                b = true;
                break;
            case 1000:
                // Code 1000 advances the promo block through run, the same step a Runnable post
                // would perform.
                run();
                b = true;
                break;
        }
        return b;
    }

    @Override
    public void run() {
        mPromoBlock.next();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Fires only when the last adapter row is visible. Example: 10 rows, first visible 6 and 4
        // visible gives 6 + 4 = 10, so the next page is considered.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (mainCatalogInfo != null && !mainCatalogInfo.isLoading()) {
                if (mainCatalogInfo.canLoadElse()) {
                    // A last loaded page of 0 means no page has arrived yet, so the first page is
                    // left to onTabChanged and scrolling never requests it. With lastLoadedPage 3
                    // this asks for page 4.
                    if (mainCatalogInfo.getLastLoadedPage() != 0) {
                        loadCatalogInfo(mainCatalogInfo.getLastLoadedPage() + 1);
                    }
                }
            }
        }
    }

    private void loadCatalogInfo(int page) {
        // The page travels as the first integer argument and the shared MainCatalogInfo as the
        // object, so the model fills that same instance.
        Presenter.getInst().sendModelMessage(1005, page, 0, mainCatalogInfo);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onInfo(MainCatalogInfo mainCatalogInfo) {
        // The field is replaced even when the argument is null, but the list is rebuilt only for a
        // non-null snapshot.
        this.mainCatalogInfo = mainCatalogInfo;
        if (mainCatalogInfo != null) {
            if (mainCatalogInfo.promos != null) {
                // Promos are passed on only when present, so the promo block keeps its previous
                // data when a reply has none.
                mPromoBlock.setData(mainCatalogInfo.promos);
            }
            if (mainCatalogInfo.catalogInfoPop != null) {
            }
            L.d("Catalogue: onInfo catalogue info");
            updateList();
        }
    }

    /**
     * Builds the offline layout: the indent row, the promo block in offline mode on the popular
     * tab, then placeholder posters. It reads mainCatalogInfo without a null check, so it needs a
     * snapshot first.
     */
    public List<IListItem> getNetworkStubItems() {
        List<IListItem> items = new ArrayList<>();

        items.add(new ListItemIndent(ITEM_INDENT));
        if (mainCatalogInfo.isTabPopularSelected()) {
            mPromoBlock.setOfflineMode(true);
            items.add(mPromoBlock);
        }

        if (mainCatalogInfo.getCurrentTab() == MainCatalogTabs.TAB_SELECTION) {
            // Selections use wider cells: 3 per line on tablets and 2 on phones, against 5 and 3
            // for ordinary posters.
            int itemsInLine = BaseUtils.isTablet() ? 3 : 2;
            ViewUtils.makeStubGridSelectionsPosters(items, 1, this, itemsInLine);
        } else {
            int itemsInLine = BaseUtils.isTablet() ? 5 : 3;
            ViewUtils.makeStubGridPosters(items, 1, this, itemsInLine);
        }
        return items;
    }

    private void init() {
        // The adapter receives the same row list type that updateList later swaps in through
        // setData.
        adapter = new ListItemAdapter(getItems(), getLayoutInflater());
        mPromoBlock = new ListItemPromoBlock(this);
        mPromoAnimation = new PromoAnimation();
    }

    private void requestMainCatalogInfo() {
        // Each request starts from an empty snapshot, which drops any pages loaded before, and
        // tags it with the tab taken from the arguments.
        mainCatalogInfo = new MainCatalogInfo();
        mainCatalogInfo.setCurrentTab(getCurrentTab());
        Presenter.getInst().sendModelMessage(1003, mainCatalogInfo);
    }

    private int getCurrentTab() {
        // Calls getArguments without a null check, unlike startVideoFromUrlScheme, so the fragment
        // needs arguments here.
        return getArguments().getInt(KEY_TAB, 1);
    }

    private void updateList() {
        // Real rows need a network connection. Without one the placeholder layout from
        // getNetworkStubItems is shown.
        if (BaseUtils.isNetworkAvailable(getActivity())) {
            adapter.setData(getItems());
        } else {
            adapter.setData(getNetworkStubItems());
        }
    }

    public List<IListItem> getItems() {

        List<IListItem> items = new ArrayList<>();

        items.add(new ListItemIndent(ITEM_INDENT));

        if (mainCatalogInfo != null) {
            // The promo block appears only on the popular tab and only when promos exist, and it
            // is switched back from offline mode first.
            if (mainCatalogInfo.hasPromo() && mainCatalogInfo.isTabPopularSelected()) {
                mPromoBlock.setOfflineMode(false);
                items.add(mPromoBlock);
            }

            if (mainCatalogInfo.hasItemsOnCurrentCatalog()) {
                addBlockCatalogue(items);
            }

        }
        return items;
    }

    private void addBlockCatalogue(List<IListItem> items) {
        if (mainCatalogInfo.getCurrentTab() == MainCatalogTabs.TAB_SELECTION) {
            int itemsInLine = BaseUtils.isTablet() ? 3 : 2;
            ViewUtils.makeGridSelectionsPoster(items, mainCatalogInfo.getSelectionItems(), this, itemsInLine);
        } else {
            if (BaseUtils.isTablet()) {
                // Tablets show 5 posters per line and phones 3. This fragment serves as both click
                // and double-click listener.
                ViewUtils.makeGridPosters(items, mainCatalogInfo.getCatalogueInfoItems(), this, 5, this, this);
            } else {
                ViewUtils.makeGridPosters(items, mainCatalogInfo.getCatalogueInfoItems(), this, 3, this, this);
            }
        }
    }

    @Override
    public void onItemClick(View v, ShortContentInfo info) {
        // The view id picks the action: the poster image plays a video or opens a serial, and the
        // two buttons cancel or start a download.
        switch (v.getId()) {
            case R.id.image:
                if (info.isVideo) {
                    VideoPlayerActivity.start(getActivity(), info, null);
                } else {
                    ViewUtils.openSerialFragment(this, info);
                }
                break;

            case R.id.btn_cancel_download:
                mDownloadHelper.cancelDownload(info);
                break;

            case R.id.download_btn:
                DownloadUtils.startDownload(getActivity(), info);
                break;

        }
    }

    @Override
    public void onDoubleClick(View v, final ShortContentInfo item) {
        // On a full favourites queue a subscription dialog is offered. Other add failures are not
        // shown to the user.
        FavoritesManager.handleItemClick(item, new FavoritesManager.OnFavoritesListener() {
            @Override
            public void onSuccessfullyAdd() {
                updateFavoriteState(item, true);
            }

            @Override
            public void onFailedAdd(FavoritesManager.ErrorStatus errorStatus) {
                if (errorStatus == FavoritesManager.ErrorStatus.ERROR_FULL_QUEUE) {
                    SubscriptionBuyer subscriptionBuyer = new SubscriptionBuyer(onSubscriptionBuyListener, SubscriptionBuyer.BuyType.FULL_QUEUE);
                    ViewUtils.showNoSubscriptionDialog(getActivity(), subscriptionBuyer, mBearDetailClickListener);
                }
            }

            @Override
            public void onSuccesfullyRemove() {
                updateFavoriteState(item, false);
            }
        });
    }

    private void updateFavoriteState(ShortContentInfo item, boolean isFavorite) {
        // Both catalogue lists 1 and 2 are updated, so whichever tab is shown next reflects the
        // change. Every entry with a matching id is changed, since the loop does not stop at the
        // first hit.
        ShortContentInfo[] shortContentInfos = mainCatalogInfo.getCatalogueInfoItems(1);
        for (ShortContentInfo curItem : shortContentInfos) {
            if (curItem.id == item.id) {
                curItem.isFavorite = isFavorite;
            }
        }
        shortContentInfos = mainCatalogInfo.getCatalogueInfoItems(2);
        for (ShortContentInfo curItem : shortContentInfos) {
            if (curItem.id == item.id) {
                curItem.isFavorite = isFavorite;
            }
        }
        // Only the adapter is notified, because the rows hold the same item objects that were just
        // changed.
        adapter.notifyDataSetChanged();
    }

    private void updateItem(Message msg) {
        if (mainCatalogInfo != null) {
            ShortContentInfo openFavItem = ((ShortContentInfo) msg.obj);
            // Unlike updateFavoriteState, this touches only the current catalogue and stops at the
            // first matching id. It then rebuilds all rows with updateList.
            ShortContentInfo[] shortContentInfos = mainCatalogInfo.getCatalogueInfoItems();

            for (ShortContentInfo currentItem : shortContentInfos) {
                if (currentItem.id == openFavItem.id) {
                    currentItem.isFavorite = openFavItem.isFavorite;
                    break;
                }
            }
            updateList();
        }
    }

    @Override
    public void onSubscriptionPurchased() {
        // FvodController is asked to refresh after a purchase, and a toast confirms it.
        FvodController.getInstance().requestUpdate();
        Toast.makeText(getActivity(), R.string.subscription_purchase_succeed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPurchaseFailed(String logMessage) {
        L.billing(logMessage);
        DialogError dialogError = new DialogError(getActivity());
        dialogError.setTitle(R.string.dialog_error);
        dialogError.setMessage(R.string.subscription_purchase_error);
        dialogError.setButtonOkText(R.string.dialog_button_ok);
        dialogError.show();
    }


    /**
     * Sentinel for a missing id in the URL scheme arguments, so any stored id other than -1 starts
     * playback.
     */
    private int DEFAULT_CONTENT_ID = -1;

    private void startVideoFromUrlScheme() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            int currentId = arguments.getInt("key_url_scheme_play_video", DEFAULT_CONTENT_ID);
            if (currentId != DEFAULT_CONTENT_ID) {
                // Each key is removed before launching, so a later onStart with the same arguments
                // does not start the same playback again. The three keys are checked separately,
                // so one pass can start more than one player.
                arguments.remove("key_url_scheme_play_video");
                VideoPlayerActivity.start(getActivity(), currentId, null);
            }
            currentId = arguments.getInt("key_url_scheme_play_episode", DEFAULT_CONTENT_ID);
            if (currentId != DEFAULT_CONTENT_ID) {
                arguments.remove("key_url_scheme_play_episode");
                VideoPlayerActivity.start(getActivity(), currentId, 0, 0);
            }
            currentId = arguments.getInt("key_url_scheme_play_selection", DEFAULT_CONTENT_ID);
            if (currentId != DEFAULT_CONTENT_ID) {
                arguments.remove("key_url_scheme_play_selection");
                // The selection must first be fetched off the main thread before a player can
                // start.
                new LoadAndPlaySelectionAsync().execute(currentId);
            }
        }
    }

    private class LoadAndPlaySelectionAsync extends AsyncTask<Integer, Void, ShortContentInfo[]> {

        @Override
        protected ShortContentInfo[] doInBackground(Integer... params) {
            // Only the first id is used, and startVideoFromUrlScheme passes exactly one.
            final int id = params[0];
            return getSelections(id);
        }

        @Override
        protected void onPostExecute(ShortContentInfo[] selections) {
            // A null or empty result, including one caused by a failed request, starts nothing.
            if (!ArrayUtils.isEmpty(selections)) {
                // Playback starts at the first selection item, and the whole array goes into the
                // bundle as recommendations under the related label.
                final int ID = selections[0].id;
                final Bundle bundle = new Bundle();
                bundle.putInt("key_sliding_panel_text_res", R.string.related);
                bundle.putParcelableArray("key_recommendation_array", selections);
                FavoritesPlayerActivity.start(getActivity(), ID, bundle);
            }
        }

        private ShortContentInfo[] getSelections(int id) {
            ShortContentInfo[] selections;
            try {
                // Any exception from the request becomes an empty array, so failures end silently
                // in onPostExecute.
                selections = Requester.getSelection(id, "AVOD");
            } catch (Exception ignored) {
                selections = new ShortContentInfo[0];
            }
            return selections;
        }
    }
}
