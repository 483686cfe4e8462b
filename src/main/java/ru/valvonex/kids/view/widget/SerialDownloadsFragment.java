/*
 * Shows the downloaded episodes of one serial in a grid, grouped either by real season number or,
 * when the serial has no seasons, by fixed-size pages of episodes. onCreate loads every downloaded
 * episode from the database into videos and collects the distinct season keys. updateActionBar
 * then builds the season picker for the current mode and device type, and updateList filters
 * videos into the adapter for the picked key. In edit mode the delete button only hides selected
 * items and stacks them in mInfoToDelete, and the done button removes them from storage and from
 * the lists. Presenter messages reload or redraw the list while the fragment is subscribed,
 * between onCreate and onDestroy.
 */
package ru.valvonex.kids.view.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.adapter.DownloadSeriesAdapter;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.SeasonsInfo;
import ru.valvonex.kids.model.downloads.DownloadHelper;
import ru.valvonex.kids.model.downloads.DownloadVideoInfo;
import ru.valvonex.kids.model.downloads.DownloadsInfoProvider;
import ru.valvonex.kids.utils.ContentUtils;
import ru.valvonex.kids.view.MainActivity;
import ru.valvonex.kids.view.MainFragment;
import ru.valvonex.kids.view.listfragment.ShadowScrollListener;
import ru.valvonex.kids.view.widget.serial.SeasonView;

public class SerialDownloadsFragment extends MainFragment implements SeasonView.OnSeasonClickListener, OnItemClickListener<Video>, View.OnClickListener, Handler.Callback {

    private boolean mIsEditMode;
    /**
     * Episodes hidden by the delete button but not yet removed from storage; emptied whenever edit
     * mode is switched.
     */
    private List<Video> mInfoToDelete;
    /**
     * Re-bound on every updateActionBar call, since each call inflates a fresh panel or action bar
     * that holds a new picker.
     */
    private SeasonView mSeasonView;
    private DownloadSeriesAdapter adapter;
    private GridView gridView;
    private ShortContentInfo contentInfo;
    private SeasonsInfo seasonInfo;
    private List<Integer> seasons; //список доступных для просмотра сезонов
    private List<Video> videos; //все доступные для просмотра эпизоды сериала
    /**
     * Position picked by the user in SeasonView terms, kept so a rebuilt picker can reselect it;
     * -1 until a season is clicked.
     */
    private int currentSeasonIndex;

    public SerialDownloadsFragment() {
        mInfoToDelete = new ArrayList<Video>();
        mIsEditMode = false;
        seasons = new ArrayList<>();
        videos = new ArrayList<>();
        currentSeasonIndex = -1;
    }

    @Override
    public int getName() {
        return MainActivity.FRAGMENT_DOWNLOADS_SERIAL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_downloads_serial, null);

        adapter = new DownloadSeriesAdapter(getActivity());
        adapter.setOnInfoClickListener(this);
        // Fills the adapter with the first season key read from the database before the grid
        // exists; updateActionBar may later reload it for the picker's selection.
        updateList(seasons.get(0));

        gridView = (GridView) root.findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
        gridView.setOnScrollListener(new ShadowScrollListener(this));
        return root;
    }

    private boolean isSeasonsDisable() {
        return videos.size() <= 40 && (contentInfo.seasons == null || contentInfo.seasons.length == 0);
    }

    /**
     * Clears pending deletions before switching, so the caller must already have applied them,
     * then redraws the top bar for the new mode.
     */
    private void setIsEditMode(boolean isEditMode) {
        mInfoToDelete.clear();
        mIsEditMode = isEditMode;
        adapter.setIsEditMode(isEditMode);

        updateActionBar();
    }

    /**
     * Inflates the tablet top panel or phone action bar for the mode, wires its buttons to
     * onClick, fills the new SeasonView and reloads the grid for its selection. Picker positions
     * are zero-based page indexes when the serial has no seasons, while page keys start at 1,
     * hence the +1 at the end.
     */
    private void updateActionBar() {
        View vg;
        if (mIsEditMode) {
            if (BaseUtils.isTablet()) {
                setTopPanelView(getView(), R.layout.panel_edit_serial_downloads);
                vg = getTopPanelView(getView());
                mSeasonView = (SeasonView) getTopPanelView(getView()).findViewById(R.id.season_view);
            } else {
                setActionBarView(R.layout.action_bar_edit_serial_downloads);
                vg = getActionBarView();
                mSeasonView = (SeasonView) vg.findViewById(R.id.season_view);

                vg.findViewById(R.id.main_page_title_left_page).setOnClickListener(this);
            }
            vg.findViewById(R.id.action_button_done).setOnClickListener(this);
            vg.findViewById(R.id.action_button_delete).setOnClickListener(this);
            vg.findViewById(R.id.action_button_select_all).setOnClickListener(this);
        } else {
            if (BaseUtils.isTablet()) {
                setTopPanelView(getView(), R.layout.panel_serial_downloads);
                setTopPanelTitle(getView(), contentInfo.title);
                vg = getTopPanelView(getView());
                mSeasonView = (SeasonView) vg.findViewById(R.id.season_view);

                View view = vg.findViewById(R.id.action_button_edit);
                view.setOnClickListener(this);
            } else {
                setActionBarView(R.layout.action_bar_serial_downloads);
                vg = getActionBarView();
                setActionBarTitle(R.string.main_menu_item_downloads, R.drawable.action_bar_icon_downloads);

                View view = vg.findViewById(R.id.action_button_edit);
                view.setOnClickListener(this);
                vg.findViewById(R.id.main_page_title_left_page).setOnClickListener(this);
                setActionButtonVisible(R.id.action_button_edit, true);
                mSeasonView = (SeasonView) vg.findViewById(R.id.season_view);
            }
        }
        mSeasonView.setOnSeasonClickListener(this);

        setSerialContent(contentInfo);

        // -1 means nothing is selected in the new picker, so the grid keeps what it already shows.
        if (mSeasonView.getSelectedSeason() != -1) {
            updateList(seasonInfo.isNoSeasons() ? mSeasonView.getSelectedSeason() + 1 : mSeasonView.getSelectedSeason());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_page_title_left_page:
                getActivity().onBackPressed();
                break;
            case R.id.action_button_done:
                // Removal from storage and from videos and seasons happens only here;
                // clearMarkedToDeleteItems must run before setIsEditMode, which empties
                // mInfoToDelete.
                if (mInfoToDelete.size() != 0) {
                    Video[] infosToDelete = new Video[mInfoToDelete.size()];
                    mInfoToDelete.toArray(infosToDelete);
                    DownloadHelper.getInstance().removeDownloads(infosToDelete);
                    clearMarkedToDeleteItems();
                }
                setIsEditMode(false);
                // Leaves the screen once the last downloaded episode has been deleted.
                if (videos.size() == 0) {
                    finish();
                }
                break;
            case R.id.action_button_select_all:
                // Acts as a toggle: when every shown item is already selected, the same button
                // deselects them all.
                if (adapter.getSelectedInfos().size() == adapter.getCount()) {
                    adapter.deselectAll();
                } else {
                    adapter.selectAll();
                }
                break;
            case R.id.action_button_delete:
                // Hides the selected items from the grid only; they stay in videos until done is
                // pressed.
                List<Video> itemsToDelete = adapter.getSelectedInfos();
                if (itemsToDelete.size() != 0) {
                    mInfoToDelete.addAll(itemsToDelete);
                    adapter.removeSelected();
                }
                break;
            case R.id.action_button_edit:
                // Edit mode is refused with a toast when the current season shows no items.
                if (adapter.getCount() != 0) {
                    setIsEditMode(true);
                } else {
                    Toast.makeText(getActivity(), "Nothing to edit", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Remembers the picked position and shows its episodes, turning a zero-based page index into
     * the 1-based key that getEpisodeSeason returns.
     */
    @Override
    public void onClick(int season) {
        currentSeasonIndex = season;
        updateList(seasonInfo.isNoSeasons() ? season + 1 : season);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Presenter.getInst().subscribe(this);
        GAHelperKids.trackScreen(GAHelperKids.Screen.downloads_compilation);
        // The serial's ShortContentInfo must arrive in the arguments under this key; seasonInfo
        // and the episode load both depend on it.
        contentInfo = getArguments().getParcelable("key_serial_content_info");
        seasonInfo = new SeasonsInfo(contentInfo.id, contentInfo.seasons_content_total, false);
        getInfosFromDatabase();
        // Hides the drawer indicator while this screen is shown; onDestroy turns it back on.
        setDrawerToggleEnabled(false);
    }

    private void setDrawerToggleEnabled(final boolean enabled) {
        if(getActivity() instanceof MainActivity){
            final ActionBarDrawerToogle drawerToggle = getActivity().getDrawerToggle();
            if(drawerToggle != null){
                drawerToggle.setDrawerIndicatorEnabled(enabled);
            }
        }
    }

    /**
     * Rebuilds videos and seasons from the database in its order; seasons gets each distinct key
     * once, in order of first appearance. A null or empty result leaves both lists empty.
     */
    private void getInfosFromDatabase() {
        videos = new ArrayList<>();
        seasons = new ArrayList<>();
        DownloadsInfoProvider mProvider = new DownloadsInfoProvider();
        List<DownloadVideoInfo> downloadInfos = mProvider.getEpisodes(contentInfo.id);
        if (downloadInfos != null && downloadInfos.size() > 0) {
            for (DownloadVideoInfo dInfo : downloadInfos) {
                videos.add(dInfo.video);
                int season = getEpisodeSeason(dInfo.video);
                if (!seasons.contains(season))
                    seasons.add(season);
            }
        }
    }

    /**
     * Drops every video marked for deletion and collects the season keys of the ones that remain
     * into a new list.
     */
    private void clearMarkedToDeleteItems() {
        List<Integer> newSeasons = new ArrayList<>();
        for (Iterator<Video> videoIterator = videos.iterator(); videoIterator.hasNext(); ) {
            Video video = videoIterator.next();
            if (mInfoToDelete.contains(video)) {
                videoIterator.remove();
            } else {
                int season = getEpisodeSeason(video);
                if (!newSeasons.contains(season))
                    newSeasons.add(season);
            }
        }
        seasons = new ArrayList<>(newSeasons);
    }

    /**
     * Paged serials derive the key from list position: with a page size of 20, the video at index
     * 44 gets 44 / 20 + 1 = 3. Otherwise the video's own season number is the key.
     */
    private int getEpisodeSeason(Video video) {
        return seasonInfo.isNoSeasons() ? videos.indexOf(video) / seasonInfo.getPageSize() + 1 : video.season;
    }

    @Override
    public void onStart() {
        // Builds the top bar in normal mode each time the fragment starts, when its view already
        // exists.
        super.onStart();
        setIsEditMode(false);
    }

    @Override
    public void onDestroy() {
        // Undoes the drawer and Presenter changes made in onCreate.
        super.onDestroy();
        setDrawerToggleEnabled(true);
        Presenter.getInst().unsubscribe(this);
    }

    /**
     * Adds one picker entry per key present in seasons, so pages or seasons whose episodes were
     * all deleted drop out.
     */
    private void setSerialContent(ShortContentInfo contentInfo) {
        if (seasonInfo.isNoSeasons()) {
            // Page count is the ceiling of the video count divided by the page size.
            int seas = videos.size() / seasonInfo.getPageSize() + (videos.size() % seasonInfo.getPageSize() == 0 ? 0 : 1);
            for (int i = 0; i < seas; i++) {
                if (seasons.contains(i + 1)) {
                    // Labels are 1-based ranges clipped to the list end: 45 videos with page size
                    // 20 give 3 pages, and page i = 2 gets start 41 and end 45, shown as 41 - 45.
                    int start = i * seasonInfo.getPageSize() + 1;
                    int end = start + seasonInfo.getPageSize() > videos.size() ? videos.size() : start + seasonInfo.getPageSize() - 1;
                    StringBuilder sb = new StringBuilder();
                    sb.append(start).append(" - ").append(end);
                    // Entries are keyed by the zero-based page index, not by the 1-based key
                    // stored in seasons.
                    mSeasonView.addSeason(i, sb.toString());
                }
            }
            mSeasonView.setVisibility(seas > 0 ? View.VISIBLE : View.GONE);
        } else {
            for (int season : contentInfo.seasons) {
                if (seasons.contains(season))
                    mSeasonView.addSeason(season,
                                          String.format(getString(R.string.season_number), season));
            }
            mSeasonView.setVisibility(contentInfo.seasons_count > 0 ? View.VISIBLE : View.GONE);
        }

        // Restores the user's earlier pick in the newly filled picker.
        if (currentSeasonIndex != -1) {
            mSeasonView.setSelectedSeason(currentSeasonIndex);
        }
    }

    @Override
    public void onItemClick(View v, Video info) {
        Video[] videosArray;
        if (contentInfo.seasons_count > 0) {
            List<Video> addVideos = new ArrayList<>();
            for (Video video : videos) {
                if (video.season == info.season) {
                    addVideos.add(video);
                }
            }
            videosArray = new Video[addVideos.size()];
            addVideos.toArray(videosArray);
        } else {
            videosArray = new Video[videos.size()];
            videos.toArray(videosArray);
        }
        int index = ContentUtils.getVideoIndex(videosArray, info);
        if (index != -1) {
            VideoPlayerActivity.startLocal(getActivity(), contentInfo.id, info.season, index);
        }
    }

    /**
     * Replaces the adapter data with the videos whose key equals season; a key with no videos
     * gives an empty grid.
     */
    private void updateList(int season) {
        List<Video> filteredItems = new ArrayList<>();
        for (Video v : videos) {
            if (getEpisodeSeason(v) == season) {
                filteredItems.add(v);
            }
        }
        adapter.setData(filteredItems);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 6301:
                getInfosFromDatabase();
                if (videos.size() == 0) {
                    finish();
                } else {
                    updateList(seasonInfo.isNoSeasons() ? mSeasonView.getSelectedSeason() + 1 : mSeasonView.getSelectedSeason());
                }
                break;
            case 6302:
                adapter.notifyDataSetChanged();
                break;

        }
        return false;
    }
}
