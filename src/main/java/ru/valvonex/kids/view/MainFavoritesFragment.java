/*
 * Shows the user's favorites as a list that loads page by page through presenter messages.
 * mFavoritesInfo holds the loaded items and the paging state. It is sent to the model with message
 * 1028 on start, on message 1002, when the list is scrolled to its end and after a purchase, and
 * the filled object comes back with message 1029. getItems then rebuilds the rows: poster rows
 * with a subscription, or a single favorites row without one. Double-clicking an item toggles it
 * in favorites, and a full queue leads to the no-subscription dialog.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.view.BillingSupportFragmentActivity;
import ru.valvonex.kids.billing.BasePurchaseListener;
import ru.valvonex.kids.favorites.FavoritesManager;
import ru.valvonex.kids.media.FavoritesPlayerActivity;
import ru.valvonex.kids.model.FavoritesInfo;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.SubscriptionBuyer;
import ru.valvonex.kids.model.downloads.DownloadHelper;
import ru.valvonex.kids.model.downloads.DownloadUtils;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.utils.ViewUtils;
import ru.valvonex.kids.view.widget.ListItemAdapter;
import ru.valvonex.kids.view.widget.ListItemIndent;
import ru.valvonex.kids.view.widget.OnDoubleClickListener;
import ru.valvonex.kids.view.widget.OnItemClickListener;
import ru.valvonex.kids.view.widget.favorites.ListItemFavorite;
import ru.valvonex.kids.view.widget.favorites.ListItemFavoriteEmpty;

public class MainFavoritesFragment extends MainListFragment implements Handler.Callback, View.OnClickListener, OnItemClickListener<ShortContentInfo>,
        OnDoubleClickListener<ShortContentInfo> {

    private ListItemAdapter mAdapter;

    private FavoritesInfo mFavoritesInfo;

    private SubscriptionBuyer.OnSubscriptionBuyListener onSubscriptionBuyListener =
            new SubscriptionBuyer.OnSubscriptionBuyListener() {
                @Override
                public void buySubscription() {
                    getActivity().buySubscription(new FavoritePurchaseListener(getActivity()));
                }
            };

    private DownloadHelper mDownloadHelper;

    @Override
    public int getName() {
        return MainActivity.FRAGMENT_MAIN_FAVORITES;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GAHelperKids.trackScreen(GAHelperKids.Screen.favorites);
        Presenter.getInst().subscribe(this);
        super.onCreate(savedInstanceState);
        // getItems runs here before mFavoritesInfo is assigned, so the adapter starts with an
        // empty list.
        mAdapter = new ListItemAdapter(getItems(), getLayoutInflater());
        // Starts an empty favorites holder marked with the current subscription state.
        mFavoritesInfo = new FavoritesInfo(FvodController.getInstance().isFvodActive());
        mDownloadHelper = DownloadHelper.getInstance();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start requests the favorites again with the current holder; the reply arrives as
        // message 1029.
        Presenter.getInst().sendModelMessage(1028, mFavoritesInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_favorites, null);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mAdapter);
        // The adapter is refilled from the current holder, so rows received before the view was
        // created are shown.
        mAdapter.setData(getItems());
        // With no favorites and no network, getItems returns an empty list, so this empty view is
        // what the list shows.
        mListView.setEmptyView(view.findViewById(R.id.no_connection_favorite));
        setTopPanelShadowEnable();
        if (BaseUtils.isTablet()) {
            setTopPanelView(view, R.layout.panel_main);
            getTopPanelView(view).findViewById(R.id.search).setOnClickListener(this);
            setTopPanelTitle(view, R.string.main_menu_item_favorite, R.drawable.top_panel_icon_favorites);
        } else {
            setActionBarTitle(R.string.main_menu_item_favorite, R.drawable.action_bar_icon_favorites);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        Presenter.getInst().unsubscribe(this);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only 1029 is reported as handled by returning true. 1002 requests the favorites again
        // and 6302 redraws the rows.
        switch (msg.what) {
            case 1002:
                Presenter.getInst().sendModelMessage(1028, mFavoritesInfo);
                break;
            case 1029:
                putFavorites(msg);
                return true;
            case 6302:
                mAdapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ok:
                getActivity().buySubscription(new FavoritePurchaseListener(getActivity()));
                break;
            case R.id.bear:
                showFragmentTwo(null, MainActivity.FRAGMENT_SUBSCRIPTION_PROMO);
                break;
            case R.id.search:
                openSearchInput();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View v, final ShortContentInfo info) {
        if (info == null) return;
        switch (v.getId()) {
            case R.id.download_btn:
                DownloadUtils.startDownload(getActivity(), info);
                break;
            case R.id.btn_cancel_download:
                mDownloadHelper.cancelDownload(info);
                break;
            case R.id.image:
                // The player and the serial screen both receive the full loaded list along with
                // the chosen item.
                if (info.isVideo) {
                    FavoritesPlayerActivity.start(getActivity(), info.id, mFavoritesInfo.getItems());
                } else {
                    ViewUtils.openSerialFragment(this, info, mFavoritesInfo.getItems());
                }
                break;
        }
    }

    @Override
    public void onDoubleClick(View v, final ShortContentInfo item) {
        if (item == null) return;
        // FavoritesManager decides whether to add or remove. An add only sets the flag and
        // redraws, while a removal also drops the item from the holder and rebuilds every row.
        FavoritesManager.handleItemClick(item, new FavoritesManager.OnFavoritesListener() {
            @Override
            public void onSuccessfullyAdd() {
                item.isFavorite = true;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailedAdd(FavoritesManager.ErrorStatus errorStatus) {
                // Only a full-queue error is handled: it opens the no-subscription dialog, whose
                // buy action starts a purchase with FavoritePurchaseListener. Other errors are
                // ignored.
                if (errorStatus == FavoritesManager.ErrorStatus.ERROR_FULL_QUEUE) {
                    SubscriptionBuyer subscriptionBuyer = new SubscriptionBuyer(
                            onSubscriptionBuyListener, SubscriptionBuyer.BuyType.FULL_QUEUE);
                    ViewUtils.showNoSubscriptionDialog(getActivity(), subscriptionBuyer, mBearDetailClickListener);
                }
            }

            @Override
            public void onSuccesfullyRemove() {
                item.isFavorite = false;
                mFavoritesInfo.remove(item);
                mAdapter.setData(getItems());
            }
        });
    }

    /**
     * Builds a new list on each call and returns it empty while mFavoritesInfo is null.
     */
    private List<? extends IListItem> getItems() {
        final List<IListItem> items = new ArrayList<>();
        if (mFavoritesInfo != null) {
            addInfo(items);
        }
        return items;
    }

    /**
     * Tablets begin both the filled case and the empty-message case with an indent row.
     * Subscribers get poster rows from ViewUtils.makeGridPosters, with 5 passed on tablets and 3
     * on phones. Without a subscription, all items go into one favorites row whose clicks come
     * back to this fragment.
     */
    private void addInfo(List<IListItem> items) {
        if (mFavoritesInfo.hasItems()) {
            if (BaseUtils.isTablet()) {
                items.add(new ListItemIndent());
            }
            if (mFavoritesInfo.hasSubscription()) {
                if (BaseUtils.isTablet()) {
                    ViewUtils.makeGridPosters(items, mFavoritesInfo.getItems(), this, 5, this, this);
                } else {
                    ViewUtils.makeGridPosters(items, mFavoritesInfo.getItems(), this, 3, this, this);
                }
            } else {
                ListItemFavorite listItem = new ListItemFavorite(this, mFavoritesInfo.getItems());
                listItem.setOnItemClickListener(this);
                listItem.setOnDoubleClickListener(this);
                listItem.setOnClickListener(this);
                items.add(listItem);
            }
        } else {
            // With no favorites, a message row is added only while the network is available, and
            // its text depends on the subscription. Offline nothing is added and the empty view
            // appears.
            if (BaseUtils.isNetworkAvailable(getActivity())) {
                if (BaseUtils.isTablet()) {
                    items.add(new ListItemIndent());
                }
                int i = mFavoritesInfo.hasSubscription() ? R.string.favorites_message_empty_subscription : R.string.favorites_message_empty;
                items.add(new ListItemFavoriteEmpty(i));
            }
        }
    }

    private void putFavorites(Message msg) {
        // Replaces the holder with the model's object, so later paging requests send that one.
        mFavoritesInfo = (FavoritesInfo) msg.obj;
        mAdapter.setData(getItems());
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

        // The end counts as reached when the first visible index plus the visible count equals the
        // total, e.g. 10 + 5 == 15. A request is sent only when the holder is not already loading
        // and can load more, so repeated scroll events do not queue duplicates.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (mFavoritesInfo != null && !mFavoritesInfo.isLoading() && mFavoritesInfo.isCanLoadElse()) {
                Presenter.getInst().sendModelMessage(1028, mFavoritesInfo);
            }
        }
    }

    /**
     * After a successful purchase, starts over with a fresh holder carrying the new subscription
     * state and requests favorites again, so the rows are rebuilt for that state.
     */
    private class FavoritePurchaseListener extends BasePurchaseListener {
        public FavoritePurchaseListener(final BillingSupportFragmentActivity activity) {
            super(activity);
        }

        @Override
        public void onSubscriptionPurchased() {
            super.onSubscriptionPurchased();
            mFavoritesInfo = new FavoritesInfo(FvodController.getInstance().isFvodActive());
            Presenter.getInst().sendModelMessage(1028, mFavoritesInfo);
        }
    }
}
