/*
 * Shows one content selection, identified by "selection_id" and titled by "selection_title" from
 * the arguments, as a poster grid with play, download, cancel and favourite actions. Every onStart
 * subscribes to the Presenter and requests the selection with model message 1007. A 1008 reply
 * stores the array in mInfos and rebuilds the adapter. Message 1027 copies one item's favourite
 * flag into mInfos, and 6302 only redraws. A double click toggles the favourite state through
 * FavoritesManager, which can lead to a subscription offer when its queue is full.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.favorites.FavoritesManager;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.SubscriptionBuyer;
import ru.valvonex.kids.model.downloads.DownloadHelper;
import ru.valvonex.kids.model.downloads.DownloadUtils;
import ru.valvonex.kids.utils.ViewUtils;
import ru.valvonex.kids.view.widget.ListItemAdapter;
import ru.valvonex.kids.view.widget.ListItemIndent;
import ru.valvonex.kids.view.widget.OnDoubleClickListener;
import ru.valvonex.kids.view.widget.OnItemClickListener;

public class FragmentSelection extends MainListFragment implements Handler.Callback, View.OnClickListener,
        OnItemClickListener<ShortContentInfo>, OnDoubleClickListener<ShortContentInfo> {

    private ListItemAdapter mAdapter;
    private DownloadHelper mDownloadHelper;
    /**
     * Null until the first 1008 reply; getItems treats null or empty as "no posters".
     */
    private ShortContentInfo[] mInfos;

    /**
     * Given to SubscriptionBuyer so that choosing to buy from the no-subscription dialog reaches
     * the activity's buySubscription.
     */
    private SubscriptionBuyer.OnSubscriptionBuyListener onSubscriptionBuyListener = new SubscriptionBuyer.OnSubscriptionBuyListener() {
        @Override
        public void buySubscription() {
            getActivity().buySubscription();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAHelperKids.trackScreen(GAHelperKids.Screen.selection);

        // mInfos is still null here, so the adapter starts with only the indent row on tablets and
        // with no rows on phones.
        mAdapter = new ListItemAdapter(getItems(), getLayoutInflater());
        mDownloadHelper = DownloadHelper.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        Presenter.getInst().subscribe(this);
        // Requested on every onStart, after subscribing, so the reply can reach handleMessage and
        // the list is refreshed each time the fragment starts again.
        Presenter.getInst().sendModelMessage(1007, Integer.valueOf(getSelectionId()));
    }

    @Override
    public int getName() {
        return MainActivity.FRAGMENT_SELECTION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_selection, null);

        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mAdapter);

        setTopPanelShadowEnable();

        if (BaseUtils.isTablet()) {
            setTopPanelView(view, R.layout.panel_selection);
            getTopPanelView(view).findViewById(R.id.search).setOnClickListener(this);
            setTopPanelTitle(view, getSelectionTitle());
        } else {
            setActionBarTitle(getSelectionTitle());
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Presenter.getInst().unsubscribe(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.search:
                openSearchInput();
                break;
        }
    }

    @Override
    public void onItemClick(View v, ShortContentInfo info) {
        // The clicked child view decides the action: the poster image plays a video or opens the
        // serial screen, and the other two buttons cancel or start a download of the same item.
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

    /**
     * Adds the item to favorites or removes it from there.
     */
    @Override
    public void onDoubleClick(View v, final ShortContentInfo item) {
        FavoritesManager.handleItemClick(item, new FavoritesManager.OnFavoritesListener() {
            @Override
            public void onSuccessfullyAdd() {
                // The item object is changed in place and the adapter only redraws, without
                // rebuilding the rows.
                item.isFavorite = true;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailedAdd(FavoritesManager.ErrorStatus errorStatus) {
                // Only a full favourites queue gets a visible reaction, the no-subscription
                // dialog; other failure statuses are ignored here.
                if (errorStatus == FavoritesManager.ErrorStatus.ERROR_FULL_QUEUE) {
                    final SubscriptionBuyer subscriptionBuyer = new SubscriptionBuyer(onSubscriptionBuyListener,
                            SubscriptionBuyer.BuyType.FULL_QUEUE);
                    ViewUtils.showNoSubscriptionDialog(getActivity(), subscriptionBuyer, mBearDetailClickListener);
                }
            }

            @Override
            public void onSuccesfullyRemove() {
                item.isFavorite = false;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1008:
                setSelections(msg);
                break;
            case 1027:
                updateItem(msg);
                // The only case in this switch that returns true instead of false.
                return true;
            case 6302:
                // Redraws the current rows from the current data without requesting anything.
                mAdapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    private int getSelectionId() {
        // Bundle.getInt returns 0 when "selection_id" is absent, and that 0 would then be sent in
        // the 1007 request.
        return getArguments().getInt("selection_id");
    }

    private String getSelectionTitle() {
        return getArguments().getString("selection_title");
    }

    private void setSelections(Message msg) {
        mInfos = (ShortContentInfo[]) msg.obj;
        mAdapter.setData(getItems());
    }

    private List<IListItem> getItems() {
        final List<IListItem> items = new ArrayList<IListItem>();
        // On tablets the indent row comes first even when there are no posters.
        if (BaseUtils.isTablet()) {
            items.add(new ListItemIndent());
        }
        if (!BaseUtils.isEmpty(mInfos)) {
            addCollection(items, mInfos);
        }

        return items;
    }

    private void addCollection(List<IListItem> items, ShortContentInfo[] contentInfos) {
        final int itemsInLine;
        if (BaseUtils.isTablet()) {
            itemsInLine = 5;
        } else {
            itemsInLine = 3;
        }
        // Each grid row holds 5 posters on tablets and 3 on phones; the fragment itself is passed
        // as the listener for the poster actions.
        ViewUtils.makeGridPosters(items, contentInfos, this, itemsInLine, this, this);
    }

    private void updateList() {
        mAdapter.setData(getItems());
    }

    /**
     * Copies the favorite state of the received item to the matching item of the selection.
     */
    private void updateItem(Message msg) {
        // Items are matched by id and only the first match is updated. The list is rebuilt even
        // when no id matches, but not at all before the first 1008 reply.
        if (mInfos != null) {
            final ShortContentInfo info = (ShortContentInfo) msg.obj;
            for (ShortContentInfo contentInfo : mInfos) {
                if (contentInfo.id == info.id) {
                    contentInfo.isFavorite = info.isFavorite;
                    break;
                }
            }
            updateList();
        }
    }
}
