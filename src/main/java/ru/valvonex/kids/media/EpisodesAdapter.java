/*
 * Feeds a horizontal list of episodes for one content item, kept per season in a SparseArray keyed
 * by season number, with 0 used when there are no seasons. The list shows the selected season's
 * videos plus a trailing loader row while more may come. Scrolling to that row starts a page
 * request: from the server in pages of 20, or, when offline or for downloaded content, from local
 * downloads all at once. loadSeason fetches a whole season in pages of 100. mLoading keeps
 * onScroll from starting a second load, and mCanLoadNext, set by the loaders, decides whether the
 * loader row is shown.
 */
package ru.valvonex.kids.media;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.client.view.widget.images.loader.ImageFetcher;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.widget.HorizontalListView;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.model.downloads.DownloadVideoInfo;
import ru.valvonex.kids.model.downloads.DownloadsInfoProvider;
import ru.valvonex.kids.utils.Utils;
import ru.valvonex.kids.view.widget.images.AsyncImageViewLinear;

public class EpisodesAdapter extends BaseAdapter implements HorizontalListView.OnScrollListener {

    private static final int TYPE_LOADER = 0;
    private static final int TYPE_VIDEO = 1;

    /**
     * Set in onPreExecute and cleared in onPostExecute of every loader; onScroll will not start a
     * load while it is true.
     */
    private boolean mLoading = false;
    /**
     * True adds the loader row at the end. It is reset to true on each tab change and cleared when
     * a page comes back short or local data is loaded for the current tab.
     */
    private boolean mCanLoadNext = true;
    private boolean mLoadOnlyFavorites = false;
    private boolean mLocalEpisodes = false;
    /**
     * Season number, not tab index, of the season on screen; it is the key into mData.
     */
    private int mTabSeason = 0;

    private ShortContentInfo mContentInfo;
    private SparseArray<List<Video>> mData;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Must be set before any video row is drawn, since getView compares ids against it.
     */
    private Video mCurrentVideo;

    public EpisodesAdapter(Context context, ShortContentInfo data, boolean isLocalEpisodes, boolean loadOnlyFavorites) {
        mData = new SparseArray<List<Video>>();
        mContentInfo = data;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mLoadOnlyFavorites = loadOnlyFavorites;
        mLocalEpisodes = isLocalEpisodes;
    }

    public void setCurrentVideo(Video data) {
        mCurrentVideo = data;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list of the season on screen.
     */
    public void setData(List<Video> data) {
        setData(mTabSeason, data);
    }

    public void setData(int season, List<Video> data) {
        mData.put(season, data);
        notifyDataSetChanged();
    }

    /**
     * Maps a tab index to a season number through seasons: with seasons {1, 2, 4}, position 2
     * selects season 4. mCanLoadNext goes back to true so the new tab shows a loader row and can
     * fetch its first page.
     */
    public void setSeasonsTabPosition(int position) {
        if (mContentInfo.seasons_count > 0) {
            mTabSeason = mContentInfo.seasons[position];
        } else {
            mTabSeason = 0;
        }
        mCanLoadNext = true;
        notifyDataSetChanged();
    }

    /**
     * Null or empty pages are ignored. A stored list is extended in place; otherwise the given
     * list itself is stored.
     */
    public void addData(int season, List<Video> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        List<Video> playlist = mData.get(season);
        if (playlist != null) {
            playlist.addAll(data);
        } else {
            playlist = data;
        }
        mData.put(season, playlist);
        notifyDataSetChanged();
    }

    public List<Video> getData() {
        return getData(mTabSeason);
    }

    public List<Video> getData(int season) {
        return mData.get(season);
    }

    @Override
    public int getCount() {
        // Adds one row for the loader while more pages may exist: 20 episodes give 21 rows.
        return getDataCount() + (mCanLoadNext ? 1 : 0);
    }

    public int getDataCount() {
        return getDataCount(mTabSeason);
    }

    public int getDataCount(int season) {
        final List<Video> list = mData.get(season);
        return (list != null) ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row is the loader, and only while mCanLoadNext holds.
        return position == getCount() - 1 && mCanLoadNext ? TYPE_LOADER : TYPE_VIDEO;
    }

    public boolean canLoadNext(){
        return mCanLoadNext;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Video getItem(int position) {
        // Reads the season on screen, and gives null when nothing is loaded for it.
        List<Video> videos = getData();
        if (videos == null) {
            return null;
        }
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Once inflated, the loader row is reused as is and never gets a holder.
        if (getItemViewType(position) == TYPE_LOADER) {
            if (convertView == null) {
                //измеряем элемент эпизода, чтобы лоадер был той же высоты
                convertView = mInflater.inflate(R.layout.item_player_episodes_loader, null);
                View tempView = mInflater.inflate(R.layout.item_player_episode, null);
                // UNSPECIFIED specs let the sample episode item take its natural height, which
                // then becomes the loader's minimum height.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                tempView.measure(widthSpec, heightSpec);
                int height = tempView.getMeasuredHeight();
                convertView.setMinimumHeight(height);
            }
            return convertView;
        }

        final Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_player_episode, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A video row exists only when the season has data, so this list is non-null here.
        Video video = mData.get(mTabSeason).get(position);
        String postfix = mContext.getString(R.string.episodes_suffix);
        holder.image.setUrl(video.getThumb(postfix),null);
        holder.episodeNubmer.setText(mContext.getString(R.string.episode_number, video.episode));
        holder.episodeTitle.setText(video.title);
        // Marks the playing episode by id.
        final boolean currentEpisode = video.id == mCurrentVideo.id;
        holder.currentEpisodeHover.setVisibility(currentEpisode ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // The loader row cannot be selected or clicked.
        return !(mCanLoadNext && position == getCount() - 1);
    }

    @Override
    public void onScroll(HorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last row is visible: with 21 rows, a first visible row of 15 and 6 visible
        // rows give 21. The next page then starts at getDataCount(), here 20.
        final boolean isLastItem = (firstVisibleItem + visibleItemCount == totalItemCount);
        if (isLastItem && !mLoading && mCanLoadNext) {
            loadEpisodesPage(mContentInfo.id, mTabSeason, getDataCount(), mLoadOnlyFavorites);
        }
    }

    @Override
    public void onScrollStateChanged(HorizontalListView view, int scrollState) {
        // Image loading pauses during a fling and resumes on any other scroll state.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            ImageFetcher.getInstance().setPauseWork(true);
        } else {
            ImageFetcher.getInstance().setPauseWork(false);
        }
    }

    private void loadEpisodesPage(int contentid, int season, int fromEpisode, boolean isLoadOnlyFavorites) {
        // Without a network, or for downloaded content, all local episodes load at once instead of
        // one page; fromEpisode and the favourites-only flag are not used then.
        if (!BaseUtils.isNetworkAvailable(mContext) || mLocalEpisodes) {
            new EpisodesLoaderLocal(contentid, season, null).execute();
        } else {
            new EpisodesLoader(contentid, season, fromEpisode, isLoadOnlyFavorites).execute();
        }
    }

    /**
     * Loads a whole season, keyed by the season given rather than the tab on screen, and hands the
     * list to l.
     */
    public void loadSeason(int contentId, int season, OnEpisodesLoadedListener l) {
        if (!BaseUtils.isNetworkAvailable(mContext) || mLocalEpisodes) {
            new EpisodesLoaderLocal(contentId, season, l).execute();
        } else {
            new SeasonLoader(contentId, season, l).execute();
        }
    }

    /**
     * Fetches a full season from the server in pages of PACKAGE_SIZE and replaces that season's
     * data; it leaves mCanLoadNext as it was.
     */
    private class SeasonLoader extends AsyncTask<Void, Void, List<Video>> {

        private static final int PACKAGE_SIZE = 100;
        protected int mContentId;
        protected int mSeason;
        protected OnEpisodesLoadedListener mListener;

        public SeasonLoader(int contentId, int season, OnEpisodesLoadedListener l) {
            mContentId = contentId;
            mSeason = season;
            mListener = l;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading = true;
        }

        @Override
        protected List<Video> doInBackground(Void... params) {
            List<Video> result = null;
            try {
                result = new ArrayList<Video>();
                boolean hasNext = true;
                int page = 0;
                while (hasNext) {
                    // Bounds are inclusive: page 0 asks for 0..99 and page 1 for 100..199.
                    final int from = page * PACKAGE_SIZE;
                    final int to = from + PACKAGE_SIZE - 1;
                    final Video[] procedureResult = Requester.getVideoFromCompilation(mContentId, mSeason, from, to);
                    if (!BaseUtils.isEmpty(procedureResult)) {
                        final List<Video> current = new ArrayList<Video>(Arrays.asList(procedureResult));
                        result.addAll(current);
                    }
                    // Stops on the first page that is not full. With 230 episodes the third
                    // request returns 30 and ends the loop; with exactly 200, a third, empty
                    // request is still made.
                    hasNext = procedureResult != null && procedureResult.length == PACKAGE_SIZE;
                    page++;
                }
            } catch (Exception e) {
                L.e(e);
                // Any failure discards the pages already fetched, so the season is then stored as
                // null.
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Video> result) {
            super.onPostExecute(result);
            setData(mSeason, result);
            mLoading = false;
            if (mListener != null) {
                mListener.onEpisodesLoaded(result);
            }
        }
    }

    /**
     * Serves downloaded episodes instead of the server for both full-season and paged loads, and
     * turns off further paging for the tab on screen.
     */
    private class EpisodesLoaderLocal extends SeasonLoader {

        public EpisodesLoaderLocal(int contentId, int season, OnEpisodesLoadedListener l) {
            super(contentId, season, l);
        }

        @Override
        protected List<Video> doInBackground(Void... params) {
            try {
                final DownloadsInfoProvider provider = new DownloadsInfoProvider();

                List<DownloadVideoInfo> allEpisodes = provider.getDownloadedEpisodes(mContentId);
                // With no downloads the result is null, which setData stores for the season.
                if (allEpisodes == null || allEpisodes.size() == 0) {
                    return null;
                }
                List<DownloadVideoInfo> episodesToReturn = allEpisodes;
                // Season 0 keeps every downloaded episode of the content; a positive season keeps
                // only the matching ones.
                if (mSeason > 0) {
                    episodesToReturn = new ArrayList<DownloadVideoInfo>();
                    for (DownloadVideoInfo downloadVideoInfo : allEpisodes) {
                        if (downloadVideoInfo.video.season == mSeason) {
                            episodesToReturn.add(downloadVideoInfo);
                        }
                    }
                }

                List<Video> result = new ArrayList<Video>(episodesToReturn.size());
                for (DownloadVideoInfo downloadVideoInfo : episodesToReturn) {
                    result.add(downloadVideoInfo.video);
                }
                return result;
            } catch (Exception e) {
                L.ee(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Video> result) {
            setData(mSeason, result);
            mLoading = false;
            // A result for a season no longer on screen does not change the current tab's paging.
            if (mSeason == mTabSeason) {
                mCanLoadNext = false;
            }
            if (mListener != null) {
                mListener.onEpisodesLoaded(result);
            }
        }
    }


    /**
     * Loads one page of PAGE_COUNT episodes, optionally favourites only, and appends it to the
     * season.
     */
    private class EpisodesLoader extends AsyncTask<Void, Void, Video[]> {

        private final static int PAGE_COUNT = 20;
        private int mContentId;
        private int mSeason;
        private int mFromEpisode;
        private int mToEpisode;
        private boolean mLoadOnlyFavorites = false;

        public EpisodesLoader(int contentId, int season, int fromEpisode, boolean isLoadOnlyFavorites) {
            mContentId = contentId;
            mSeason = season;
            mFromEpisode = fromEpisode;
            // The bound is inclusive: starting from 20 gives 20..39.
            mToEpisode = fromEpisode + PAGE_COUNT - 1;
            mLoadOnlyFavorites = isLoadOnlyFavorites;
        }

        @Override
        protected void onPreExecute() {
            mLoading = true;
        }


        @Override
        protected Video[] doInBackground(Void... params) {
            return mLoadOnlyFavorites ?
                    getFavoriteVideos(mContentId, mSeason, mFromEpisode, mToEpisode) :
                    getVideos(mContentId, mSeason, mFromEpisode, mToEpisode);
        }

        @Override
        protected void onPostExecute(Video[] result) {
            super.onPostExecute(result);
            mLoading = false;
            if (mSeason == mTabSeason) {
                // A short page ends paging: 12 results for 20..39 set it to false, as do null or
                // the empty array an error returns. Only the season on screen is affected.
                mCanLoadNext = !ArrayUtils.isEmpty(result) && result.length >= PAGE_COUNT;
            }
            // null is not appended, and addData also ignores an empty array.
            if (result != null) {
                addData(mSeason, new ArrayList<Video>(Arrays.asList(result)));
            }
            // Needed because addData returns early on an empty page, yet mCanLoadNext may have
            // changed and the loader row must go.
            notifyDataSetChanged();
        }

        private Video[] getVideos(int id, int season, int fromEpisode, int toEpisode) {
            Video[] result;
            try {
                 result =  Requester.getVideoFromCompilation(
                        id, season, fromEpisode, toEpisode);
            } catch (Exception e) {
                L.e(e);
                // The empty array returned on failure also ends paging in onPostExecute.
                result = new Video[0];
            }
            return result;
        }

        private Video[] getFavoriteVideos(int id, int season, int from, int to) {
            Video[] result;
            try {
                result = Requester.getFavoritesVideoFromCompilation(
                        id, season, from, to, "AVOD", Utils.getSession());
            } catch (Exception e) {
                L.e(e);
                result = new Video[0];
            }
            return result;
        }
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the lookups.
     */
    class Holder {
        AsyncImageViewLinear image;
        ImageView currentEpisodeHover;
        TextView episodeNubmer;
        TextView episodeTitle;

        public Holder(View view) {
            image = (AsyncImageViewLinear) view.findViewById(R.id.image);
            currentEpisodeHover = (ImageView) view.findViewById(R.id.current_episode_hover);
            episodeNubmer = (TextView) view.findViewById(R.id.episode_number);
            episodeTitle = (TextView) view.findViewById(R.id.episode_title);
        }
    }

    public interface OnEpisodesLoadedListener {
        /**
         * episodes may be null when loading failed or nothing is downloaded.
         */
        public void onEpisodesLoaded(List<Video> episodes);
    }
}
