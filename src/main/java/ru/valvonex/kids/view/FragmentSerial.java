/*
 * Shows the episodes of one compilation as a list, either every episode split into seasons or
 * pages, or only the favourites. On start it subscribes to the Presenter and sends message 1009
 * with the content id from the arguments. Replies come back through handleMessage: 1010 carries a
 * ShortContentInfo that fills the season selector and builds a SeasonsInfo, 1012 a SeasonsInfo
 * whose videos become rows, 1031 a favourites list, and 1027 a favourite flag change. Scrolling to
 * the end, picking a season and clicking items all work on the shared mSeasonsInfo,
 * mFavoriteVideos and mAdapter.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.billing.BasePurchaseListener;
import ru.valvonex.kids.favorites.FavoritesManager;
import ru.valvonex.kids.media.FavoritesPlayerActivity;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.SeasonsInfo;
import ru.valvonex.kids.model.SubscriptionBuyer;
import ru.valvonex.kids.model.downloads.DownloadHelper;
import ru.valvonex.kids.model.downloads.DownloadUtils;
import ru.valvonex.kids.utils.ContentUtils;
import ru.valvonex.kids.utils.ViewUtils;
import ru.valvonex.kids.view.widget.ListItemAdapter;
import ru.valvonex.kids.view.widget.OnDoubleClickListener;
import ru.valvonex.kids.view.widget.OnItemClickListener;
import ru.valvonex.kids.view.widget.serial.SeasonView;

public class FragmentSerial extends MainListFragment implements Handler.Callback, View.OnClickListener, SeasonView.OnSeasonClickListener, OnItemClickListener<Video>, OnDoubleClickListener<Video> {
    private ListItemAdapter mAdapter;
    private SeasonsInfo mSeasonsInfo;
    private SeasonView mSeasonView;
    private ShortContentInfo mContentInfo;
    public static final String KEY_ONLY_FAVORITES = "key_serial_only_favorites";
    /**
     * Starts as an empty array, so the loops over it in onItemClick, updateItem and the removal
     * callback run safely before any favourites arrive.
     */
    private Video[] mFavoriteVideos = new Video[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GAHelperKids.trackScreen(GAHelperKids.Screen.compilation);

        // Requires arguments that hold a ShortContentInfo under this key; the value is replaced
        // once the server's copy arrives.
        mContentInfo = getArguments().getParcelable("key_serial_content_info");
        // getItems() is empty here because mSeasonsInfo is still null, so the list stays blank
        // until a SeasonsInfo or favourites list arrives.
        mAdapter = new ListItemAdapter(getItems(), getLayoutInflater());
    }

    @Override
    public void onStart() {
        super.onStart();

        Presenter.getInst().subscribe(this);

        // This runs on every start, so the content request is sent again each time the fragment
        // comes back to the foreground.
        Presenter.getInst().sendModelMessage(1009, getContentId());
    }

    @Override
    public int getName() {
        return MainActivity.FRAGMENT_SERIAL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_serial, null);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mAdapter);

        setTopPanelShadowEnable();

        // Tablets put the season selector in the top panel and phones put it in the action bar;
        // either way mSeasonView must be set before setSerialContent adds seasons to it.
        if (BaseUtils.isTablet()) {
            initTabletViews(view);
        } else {
            initPhoneViews();
        }

        return view;
    }

    private void initTabletViews(View view) {
        setTopPanelView(view, R.layout.panel_serial);
        getTopPanelView(view).findViewById(R.id.search).setOnClickListener(this);
        setTopPanelTitle(view, getContentTitle());

        mSeasonView = (SeasonView) getTopPanelView(view).findViewById(R.id.season_view);
        mSeasonView.setOnSeasonClickListener(this);
    }

    private void initPhoneViews() {
        setActionBarView(R.layout.action_bar_serial);
        setUpActionButtons();
        setActionBarTitle(getContentTitle());

        mSeasonView = (SeasonView) getActionBarView().findViewById(R.id.season_view);
        mSeasonView.setOnSeasonClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Presenter.getInst().unsubscribe(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                openSearchInput();
                break;
        }
    }


    /**
     * Season picks are ignored until a SeasonsInfo exists; afterwards the current season changes
     * and the rows are rebuilt from that SeasonsInfo's items.
     */
    @Override
    public void onClick(int season) {
        if (mSeasonsInfo != null) {
            mSeasonsInfo.setCurrentSeason(season);
            mAdapter.setData(getItems());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only 1027 returns true; every other code, including unknown ones, falls through to
        // false.
        switch (msg.what) {
            case 1010:
                // The favourites-only flag from the arguments decides whether the season selector
                // is built at all.
                setSerialContent((ShortContentInfo) msg.obj, isLoadOnlyFavorites());
                break;
            case 1012:
                mSeasonsInfo = (SeasonsInfo) msg.obj;
                setSeasonsContent(mSeasonsInfo);
                break;
            case 1031: {
                List<Video> videosList = (List<Video>) msg.obj;
                setFavoritesContent(videosList);
                break;
            }
            case 1027:
                updateItem(msg);
                return true;
            case 6302:
                mAdapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // Fires when the last row is visible, for example first 10 plus 5 visible equals 15 total,
        // and only while the SeasonsInfo is idle and can load more. Without seasons, a page is
        // requested only while it holds no items, so each "from - to" range loads once. With
        // seasons, requests continue while canLoadElse holds.
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && mSeasonsInfo != null && !mSeasonsInfo.isLoading() && mSeasonsInfo.canLoadElse()) {
            if (mSeasonsInfo.isNoSeasons()) {
                if (ArrayUtils.isEmpty(mSeasonsInfo.getItems())) {
                    Presenter.getInst().sendModelMessage(1011, mSeasonsInfo);
                }
            } else {
                Presenter.getInst().sendModelMessage(1011, mSeasonsInfo);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

    /**
     * Reads the arguments rather than mContentInfo, so it returns the id that was passed in, even
     * after setSerialContent has replaced mContentInfo.
     */
    private int getContentId() {
        ShortContentInfo contentInfo = getArguments().getParcelable("key_serial_content_info");
        return contentInfo.id;
    }

    private String getContentTitle() {
        ShortContentInfo contentInfo = getArguments().getParcelable("key_serial_content_info");
        return contentInfo.title;
    }

    private boolean isLoadOnlyFavorites() {
        return getArguments().getBoolean(KEY_ONLY_FAVORITES, false);
    }

    /**
     * A missing or empty array gives an empty result; each element is cast, so a Parcelable of
     * another type throws ClassCastException.
     */
    private ShortContentInfo[] getRecommendations() {
        Parcelable[] parcelables = getArguments().getParcelableArray("key_recommendation_array");
        ShortContentInfo[] contentInfos;
        if (ArrayUtils.isEmpty(parcelables)) {
            contentInfos = new ShortContentInfo[]{};
        } else {
            contentInfos = new ShortContentInfo[parcelables.length];
            for (int i = 0; i < contentInfos.length; i++) {
                contentInfos[i] = (ShortContentInfo) parcelables[i];
            }
        }

        return contentInfos;
    }

    /**
     * Returns an empty list until handleMessage has stored a SeasonsInfo.
     */
    private List<? extends IListItem> getItems() {
        List<IListItem> items = new ArrayList<IListItem>();
        if (mSeasonsInfo != null) {
            addItems(items);
        }

        return items;
    }

    private void addItems(List<IListItem> items) {
        Video[] videos = mSeasonsInfo.getItems();
        if (BaseUtils.isTablet()) {
            // Tablets get grid poster rows and phones get line rows; this fragment is passed in as
            // both the click listener and the double-click listener.
            ViewUtils.makeGridVideoPoster(items, videos, this,4, this,  this);
        } else {
            ViewUtils.makeLineVideoPoster(items, videos, this, this, this);
        }
    }

    private void setSerialContent(ShortContentInfo contentInfo, boolean loadOnlyFavorites) {
        // The server's info replaces the one passed in (a promo's has no seasons count).
        mContentInfo = contentInfo;
        SeasonsInfo info = new SeasonsInfo(contentInfo.id, contentInfo.seasons_content_total, loadOnlyFavorites);

        // Favourites mode sends 1030 and builds no season selector; its rows come from the 1031
        // reply.
        if (isLoadOnlyFavorites()) {
            Presenter.getInst().sendModelMessage(1030, contentInfo);
        } else {
            Presenter.getInst().sendModelMessage(1011, info);
            if (info.isNoSeasons()) {
                // Without seasons the episodes are split into page-sized ranges like "1 - 20"
                int itemsInSeason = info.getPageSize();
                // Example: 45 episodes with a page size of 20 give a remainder of 5, so 2 + 1 = 3
                // ranges: 1 - 20, 21 - 40 and 41 - 45. With 40 episodes the remainder is 0, which
                // gives 2 ranges ending at 40. With 0 episodes no range is added, but the selector
                // is still shown.
                int module = contentInfo.total_contents % itemsInSeason;

                int seasons = (contentInfo.total_contents / itemsInSeason) + (module == 0 ? 0 : 1);
                int from, to;

                for (int i = 0; i < seasons; i++) {
                    from = i * itemsInSeason + 1;
                    to = from + itemsInSeason > contentInfo.total_contents ? contentInfo.total_contents : from + itemsInSeason - 1;
                    mSeasonView.addSeason(i, new StringBuilder().append(from).append(" - ").append(to).toString());
                }
                mSeasonView.setVisibility(View.VISIBLE);
            } else {
                // Each season number is both the selector key and the start of its label.
                for (int season : contentInfo.seasons) {
                    mSeasonView.addSeason(season, season + " сезон");
                }
                mSeasonView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(View v, Video video) {
        DownloadHelper downloadHelper = DownloadHelper.getInstance();
        // The two download buttons are told apart by view id; any other view in the row opens the
        // player.
        switch (v.getId()) {
            case R.id.btn_cancel_download:
                downloadHelper.cancelDownloadVideo(video.id);
                break;
            case R.id.download_btn:
                DownloadUtils.startDownloadEpisodes(getActivity(), mContentInfo, video);
                break;
            default:
                int compilationId = mContentInfo.id;
                // Content with no seasons always opens with season 0, whatever the video's own
                // season field says.
                int season = mContentInfo.seasons_count > 0 ? video.season : 0;
                int episode;

                // The episode index is taken from the list on screen, so in favourites mode it
                // counts positions within the favourites of its season, the player's window.
                if (isLoadOnlyFavorites()) {
                    // Example: favourites [A season 1, B season 2, C season 1]. Clicking C counts
                    // only A before it, so the episode is 1.
                    episode = 0;
                    for (Video favorite : mFavoriteVideos) {
                        if (favorite.id == video.id) break;
                        if (favorite.season == video.season) episode++;
                    }
                } else {
                    // Without seasons the list holds one "from - to" page, so its offset is added.
                    episode = ContentUtils.getVideoIndex(mSeasonsInfo.getItems(), video)
                            + (mSeasonsInfo.isNoSeasons() ? mSeasonsInfo.currentSeason * mSeasonsInfo.getPageSize() : 0);
                }
                // This reads the same flag as isLoadOnlyFavorites(); only the favourites player
                // receives the recommendations array.
                if (getArguments().getBoolean(KEY_ONLY_FAVORITES)) {
                    FavoritesPlayerActivity.start(getActivity(), compilationId, season, episode, getRecommendations());
                } else {
                    VideoPlayerActivity.start(getActivity(), compilationId, season, episode);
                }
                break;
        }


    }

    private void setSeasonsContent(SeasonsInfo info) {
        // Rebuilds from mSeasonsInfo, which handleMessage has just assigned, and not from the
        // parameter.
        mAdapter.setData(getItems());
    }

    private void setFavoritesContent(List<Video> videosList) {
        List<IListItem> items = new ArrayList<IListItem>();
        Video[] videos = new Video[videosList.size()];
        videosList.toArray(videos);
        // The array is kept so that clicks, flag updates and removals can look videos up later;
        // the rows themselves replace the adapter's whole data set.
        mFavoriteVideos = videos;
        if (BaseUtils.isTablet()) {
            ViewUtils.makeGridVideoPoster(items, videos, this, 4, this, this);
        } else {
            ViewUtils.makeLineVideoPoster(items, videos, this, this, this);
        }

        mAdapter.setData(items);
    }

    @Override
    public void onDoubleClick(View v, Video item) {
        // A final copy lets the anonymous listener below change the clicked video's flag.
        final Video fItem = item;

        FavoritesManager.OnFavoritesListener listener = new FavoritesManager.OnFavoritesListener() {
            @Override
            public void onSuccessfullyAdd() {
                fItem.isFavorite = true;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailedAdd(FavoritesManager.ErrorStatus errorStatus) {
                // Only a full queue brings up the subscription dialog; any other failure status
                // leaves the view unchanged.
                if (errorStatus == FavoritesManager.ErrorStatus.ERROR_FULL_QUEUE) {
                    SubscriptionBuyer subscriptionBuyer = new SubscriptionBuyer(onSubscriptionBuyListener, SubscriptionBuyer.BuyType.FULL_QUEUE);
                    ViewUtils.showNoSubscriptionDialog(getActivity(), subscriptionBuyer, mBearDetailClickListener);
                }
            }

            @Override
            public void onSuccesfullyRemove() {
                // In favourites mode the removed video leaves the list, along with every entry
                // that has the same id; otherwise only its flag is cleared.
                if (isLoadOnlyFavorites()) {
                    List<Video> videosList = new ArrayList<>();
                    for (Video video : mFavoriteVideos) {
                        if (fItem.id != video.id) {
                            videosList.add(video);
                        }
                    }
                    mFavoriteVideos = new Video[videosList.size()];
                    videosList.toArray(mFavoriteVideos);
                    setFavoritesContent(videosList);
                } else {
                    fItem.isFavorite = false;
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        // The video is wrapped as a ShortContentInfo for FavoritesManager, which reports back
        // through one of the listener's callbacks.
        ShortContentInfo contentInfo = new ShortContentInfo(item);
        FavoritesManager.handleItemClick(contentInfo, listener);
    }

    private SubscriptionBuyer.OnSubscriptionBuyListener onSubscriptionBuyListener = new SubscriptionBuyer.OnSubscriptionBuyListener() {
        @Override
        public void buySubscription() {
            // Each buy request creates a new BasePurchaseListener for the current activity.
            FragmentSerial.this.buySubscription(new BasePurchaseListener(getActivity()));
        }
    };

    /**
     * Outside favourites mode it requires mSeasonsInfo to be set, so 1027 must come after 1012.
     * Every video shown with the matching id gets the new favourite flag.
     */
    private void updateItem(Message msg) {
        ShortContentInfo info = (ShortContentInfo) msg.obj;
        Video[] videos = isLoadOnlyFavorites() ? mFavoriteVideos : mSeasonsInfo.getItems();
        // Several shown videos can share the id, and each of them gets the flag.
        for (Video video : videos) {
            if (video.id == info.id) {
                video.isFavorite = info.isFavorite;
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
