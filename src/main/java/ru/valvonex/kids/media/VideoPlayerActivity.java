/*
 * Runs the player screen for one video or for one episode of a compilation (a series split into
 * seasons and episodes), including ads, quality choice, favorites, downloads and moving between
 * episodes. The static start builders pack the content id, the compilation flag and the season and
 * episode into intent extras. onStart asks the Presenter model for content info, and the reply
 * reaches handleMessage, which calls onContentFullInfo. That method fills the related and episode
 * adapters and requests the chosen episode; onVideoFullInfo then sets up the controls and
 * startPlayer builds a new AvdController over the shared media player. Messages are acted on only
 * while the activity is resumed.
 */
package ru.valvonex.kids.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;
import com.yandex.metrica.Counter;

import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.client.media.base.AvdController;
import ru.valvonex.client.media.base.IviMediaPleer;
import ru.valvonex.client.media.base.OnControllerListener;
import ru.valvonex.client.media.base.QualityCenter;
import ru.valvonex.client.media.base.RpcAvdContextFactory;
import ru.valvonex.client.media.base.VideoStatistics;
import ru.valvonex.client.media.base.VideoUrl;
import ru.valvonex.client.media.base.VideoViewFactory;
import ru.valvonex.framework.media.IVideoStatistics;
import ru.valvonex.framework.model.AdClickTask;
import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.framework.model.value.Avd;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.view.BillingSupportFragmentActivity;
import ru.valvonex.framework.view.Builder;
import ru.valvonex.framework.widget.HorizontalListView;
import ru.valvonex.kids.billing.BasePurchaseListener;
import ru.valvonex.kids.billing.BillingHelper;
import ru.valvonex.kids.favorites.FavoritesAdapter;
import ru.valvonex.kids.favorites.FavoritesManager;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.KidsRpcAvdContextFactory;
import ru.valvonex.kids.model.SubscriptionBuyer;
import ru.valvonex.kids.model.VcasBinder;
import ru.valvonex.kids.model.VideoLayer;
import ru.valvonex.kids.model.database.DatabaseFactory;
import ru.valvonex.kids.model.downloads.DownloadStatusesUtils;
import ru.valvonex.kids.model.downloads.DownloadUtils;
import ru.valvonex.kids.model.downloads.DownloadVideoInfo;
import ru.valvonex.kids.model.downloads.DownloadVideoStatus;
import ru.valvonex.kids.model.downloads.DownloadsInfoProvider;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.model.value.ContentFullInfo;
import ru.valvonex.kids.model.value.ContentFullRequestParams;
import ru.valvonex.kids.model.value.Product;
import ru.valvonex.kids.model.value.VideoFullInfo;
import ru.valvonex.kids.model.value.VideoFullRequestParams;
import ru.valvonex.kids.utils.ViewUtils;
import ru.valvonex.kids.view.DialogError;
import ru.valvonex.kids.view.MainActivity;
import ru.valvonex.kids.view.dialog.DialogQualities;
import ru.valvonex.kids.view.widget.SeasonsScrollView;

/**
 * Registers itself in several roles: Presenter message target through handleMessage, media player
 * state listener, billing purchase listener, and AvdController listener, since startPlayer passes
 * this as the controller's callback.
 */
public class VideoPlayerActivity extends BillingSupportFragmentActivity implements Handler.Callback, IviMediaPleer.OnStateChanged, BillingHelper.OnPurchaseListener, OnControllerListener {
    /**
     * Holds the quality index (QUALITY_LOW to QUALITY_HI), not a QualityCenter id; every reader
     * converts it through a quality projection before touching the player.
     */
    public static final String PREF_QUALITY = "PREF_QUALITY";
    public static final String EXTRA_CONTENT_ID = "extra_content_id";
    public static final String EXTRA_SEASON = "extra_season";
    public static final String EXTRA_EPISODE = "extra_episode";
    public static final String EXTRA_COMPILATION = "extra_compilation";
    public static final String EXTRA_LOCAL = "extra_local";

    /**
     * Indices shown by the quality controls; getQualityProjection or a download-specific
     * projection maps them to and from the ids QualityCenter uses.
     */
    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_MID = 1;
    public static final int QUALITY_HI = 2;

    /**
     * Start position read once by getStartTime, which then clears it so that later episodes in the
     * same activity start from zero.
     */
    public static final String EXTRA_START_TIME = "extra_start_time";
    /**
     * Set by onFinish when it opens the next related item; without it onCreate resets the
     * "prefs_locked" preference to false.
     */
    public static final String EXTRA_FROM_PLAYER = "extra_from_player";

    private ViewGroup mVideoLayout;
    private HorizontalListView mGalleryView;
    private SeasonsScrollView mSeasonsGalleryView;
    private ProgressBar mProgress;
    private DatabaseFactory mDatabaseFactory;
    private IviMediaPleer mMediaPlayer;
    private VideoPlaybackHandler mVideoHandler;
    private IVideoStatistics mVideoStatistics;
    /**
     * True only between onResume and onPause; handleMessage drops every message while it is false.
     */
    private boolean mActive = false;
    /**
     * Stays null until the first matching onVideoFullInfo; onStart uses the null check to decide
     * whether content must be requested again.
     */
    protected VideoFullInfo mVideoFullInfo;
    /**
     * Replaced on every startPlayer call and null before the first video, so each lifecycle
     * callback checks it before use.
     */
    private AvdController mAvdController;
    protected ContentFullInfo mContentFullInfo;
    private VideoPlayerControlls mVideoPlayerControlls;
    private AdvControllsView mAdvControllsView;
    private SlidingPanel mSlidingPanel;
    protected RelatedAdapter mRelatedAdapter;
    private EpisodesAdapter mEpisodesAdapter;
    /**
     * Restored state kept until the content reply arrives, because season, episode and start
     * position are needed only then.
     */
    private Bundle mSavedStated;
    /**
     * Set from EXTRA_LOCAL and passed into both model requests and the episodes adapter.
     */
    private boolean mLocal = false;
    private RpcAvdContextFactory mRpcAvdContextFactory;

    /**
     * Two mappings between quality index and id; getQualityProjection picks one by Wi-Fi
     * connectivity, and updateQuality may instead pick by the connection a downloaded file was
     * saved over.
     */
    WifiQualityProjection mWifiQualityProjection = new WifiQualityProjection();
    MobileQualityProjection mMobileQualityProjection = new MobileQualityProjection();

    /**
     * One listener shared by the player controls and the ad controls, routed by view id.
     */
    private View.OnClickListener onControllsClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_prev:
                    playPreviousEpisode();
                    break;
                case R.id.btn_next:
                    playNextEpisode();
                    break;
                case R.id.btn_back:
                // Back from either control set returns to MainActivity with
                // FLAG_ACTIVITY_CLEAR_TOP, which drops the activities stacked above it.
                case R.id.adv_btn_back:
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.adv_layout:
                    showAdvDialog(getString(R.string.go_to_avd_owner_q));
                    break;
                case R.id.btn_disable_adv:
                    GAHelperKids.trackSubscriptionEvent(GAHelperKids.Event.try_buy_ad_sub);
                    // The dialog offers a subscription that removes ads; playback is paused next,
                    // and closeDialogListener resumes it if the dialog is closed.
                    SubscriptionBuyer subscriptionBuyer = new SubscriptionBuyer(mOnSubscriptionBuyListener, SubscriptionBuyer.BuyType.ADVERTISEMENT);
                    ViewUtils.showNoSubscriptionPlayerDialog(VideoPlayerActivity.this, subscriptionBuyer, closeDialogListener);
                    mMediaPlayer.pause(false);
                    break;
            }
        }
    };

    /**
     * Stores the chosen index, shows it, maps it to an id for the current connection and sets it
     * on QualityCenter, then restarts the controller so the new quality is loaded.
     */
    private DialogQualities.OnQualitySelectedListener onQualitySelectedListener = new DialogQualities.OnQualitySelectedListener() {
        @Override
        public void onQualitySelected(int quality) {
            PreferencesManager.getInst().put(PREF_QUALITY, quality);
            mVideoPlayerControlls.setQuality(quality);

            IQualityProjection projection = getQualityProjection();

            int qualityId = projection.qualityIndexToId(quality);

            QualityCenter qCenter = mMediaPlayer.getQualityCenter();
            qCenter.setQuality(qualityId);

            // The position is read before stop so playback restarts where it was, for example 4200
            // stays 4200 after the quality switch.
            int position = mAvdController.getCurrentPosition();
            mAvdController.stop();
            mAvdController.start(position);
        }
    };

    /**
     * A season tab change only changes which season the episodes adapter lists; playback is not
     * touched.
     */
    private SeasonsScrollView.OnSeasonTabChangedListener onSeasonTabChangedListener = new SeasonsScrollView.OnSeasonTabChangedListener() {
        @Override
        public void onSeasonTabChanged(int position) {
            mEpisodesAdapter.setSeasonsTabPosition(position);
        }
    };

    /**
     * Every start overload ends in one of two builders that put the content id and compilation
     * flag and launch for a result with MainActivity.REQUEST_CODE_VIDEO_PLAYER.
     */
    public static void start(Activity context, ShortContentInfo contentInfo) {
        start(context, contentInfo, null);
    }

    public static void start(Activity context, ShortContentInfo contentInfo, Bundle params) {
        // A single video starts by id; a compilation starts at episode index 0 of its first listed
        // season, or season 0 when it has none, so seasons {3, 4} give season 3, episode 0.
        if (contentInfo.isVideo) {
            start(context, contentInfo.id, params);
        } else {
            final int season;
            if (contentInfo.seasons_count > 0) {
                final int[] seasonsArray = contentInfo.seasons;
                season = seasonsArray[0];
            } else {
                season = 0;
            }
            start(context, contentInfo.id, season, 0, params);
        }
    }

    /**
     * Single-video builder; the caller's bundle is reused, so extras such as EXTRA_LOCAL or
     * EXTRA_FROM_PLAYER travel with the intent, and a null bundle is replaced by a fresh one.
     */
    public static void start(Activity context, int contentId, Bundle params) {
        GAHelperKids.trackPlayerEvent(GAHelperKids.Event.player);
        if (params == null) {
            params = new Bundle();
        }
        params.putInt(EXTRA_CONTENT_ID, contentId);
        params.putBoolean(EXTRA_COMPILATION, false);

        Intent intent = new Intent(context, VideoPlayerActivity.class).putExtras(params);
        context.startActivityForResult(intent, MainActivity.REQUEST_CODE_VIDEO_PLAYER);
    }

    public static void start(Activity context, int compilationId, int season, int episode) {
        start(context, compilationId, season, episode, new Bundle());
    }

    /**
     * Same as the single-video start, with EXTRA_LOCAL set so content and video are requested as
     * local.
     */
    public static void startLocal(Activity context, int contentId) {
        Bundle params = new Bundle();
        params.putBoolean(EXTRA_LOCAL, true);
        start(context, contentId, params);
    }

    public static void startLocal(Activity context, int compilationId, int season, int episode) {
        Bundle params = new Bundle();
        params.putBoolean(EXTRA_LOCAL, true);
        start(context, compilationId, season, episode, params);
    }

    /**
     * Compilation builder; season is a season number taken from the seasons array, while episode
     * is an index within that season's list, as galleryOnItemClickListener and the next/previous
     * logic pass it.
     */
    public static void start(Activity context, int compilationId, int season, int episode, Bundle params) {
        GAHelperKids.trackPlayerEvent(GAHelperKids.Event.player);
        if (params == null) {
            params = new Bundle();
        }
        params.putInt(EXTRA_CONTENT_ID, compilationId);
        params.putBoolean(EXTRA_COMPILATION, true);
        params.putInt(EXTRA_SEASON, season);
        params.putInt(EXTRA_EPISODE, episode);

        Intent intent = new Intent(context, VideoPlayerActivity.class).putExtras(params);
        context.startActivityForResult(intent, MainActivity.REQUEST_CODE_VIDEO_PLAYER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The landscape request is made before super.onCreate so tablets never lay out this screen
        // in portrait.
        if (BaseUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);

        // Every start builder puts extras, so the extras bundle is present when the activity is
        // launched through them.
        mLocal = getIntent().getExtras().getBoolean(EXTRA_LOCAL);
        Bundle bundle = getIntent().getExtras();
        boolean inside = bundle.getBoolean(EXTRA_FROM_PLAYER,false);

        // Kept so onContentFullInfo and getStartTime can restore season, episode and position once
        // content has arrived.
        mSavedStated = savedInstanceState;

        setContentView(R.layout.video_player);

        // Subscribing lets handleMessage receive model replies; onDestroy unsubscribes.
        Presenter.getInst().subscribe(this);
        mVideoLayout = (ViewGroup) findViewById(R.id.video_layout);

        mProgress = (ProgressBar) findViewById(R.id.loader_video);
        mProgress.setVisibility(View.GONE);

        mSlidingPanel = (SlidingPanel) findViewById(R.id.sliding_panel);
        mSlidingPanel.setSlidingPanelText(getSlidingPanelText());
        mGalleryView = (HorizontalListView) findViewById(R.id.gallery);
        mSeasonsGalleryView = (SeasonsScrollView) findViewById(R.id.seasons_gallery);
        mSeasonsGalleryView.setOnSeasonTabChangeListener(onSeasonTabChangedListener);
        View emptyView = findViewById(R.id.gallery_empty_view);
        mGalleryView.setEmptyView(emptyView);
        mGalleryView.setOnItemClickListener(galleryOnItemClickListener);
        mDatabaseFactory = new DatabaseFactory();
        mRpcAvdContextFactory = new KidsRpcAvdContextFactory();
        mVideoStatistics = new VideoStatistics(mDatabaseFactory);
        // The player draws into mVideoLayout and reports state changes here; VideoPlaybackHandler
        // drives the tick updates and reports buffering so the loader can be shown.
        mMediaPlayer = IviMediaPleer.create(new VcasBinder(), new VideoViewFactory());
        mMediaPlayer.setSurfaceLayout(mVideoLayout);
        mMediaPlayer.setOnStateChanged(this);
        mVideoHandler = new VideoPlaybackHandler(mMediaPlayer, mOnBufferingListener);

        mVideoPlayerControlls = (VideoPlayerControlls) findViewById(R.id.video_controlls);
        mAdvControllsView = (AdvControllsView) findViewById(R.id.adv_controlls);
        mVideoPlayerControlls.setMediaPlayer(mMediaPlayer);

        mVideoPlayerControlls.setPrevNextListeners(onControllsClickedListener, onControllsClickedListener);
        mVideoPlayerControlls.setBackClickListener(onControllsClickedListener);
        mVideoPlayerControlls.setQualitySelectedListener(onQualitySelectedListener);
        mVideoPlayerControlls.setFavoriteClickListener(onFavoriteClickListener);

        mVideoPlayerControlls.setSlidingPanelText(getSlidingPanelText());

        mAdvControllsView.setOnBackClickListener(onControllsClickedListener);
        mAdvControllsView.setOnAdvClickListner(onControllsClickedListener);
        mAdvControllsView.setOnDisableAdvClickListener(onControllsClickedListener);
        View btnDownload = findViewById(R.id.btn_download);
        btnDownload.setOnClickListener(downloadClickListener);

        mSlidingPanel.setOnPanelChangedListener(mDrawerChangedListener);

        mRelatedAdapter = new RelatedAdapter(this);

        // The lock preference is cleared on every normal launch but kept when onFinish chains into
        // the next related item, so an active lock carries over.
        if (inside == false){
            PreferencesManager.getInst().put("prefs_locked",false);
        }

        if (mLocal) {
            mVideoPlayerControlls.getSlideHandleEpisodesBtn().setText(R.string.downloaded_episodes);
        }
        // Runs after the controls are found because it also sets the quality shown on them.
        initQuality();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // When video info is already loaded, returning to the foreground skips the reload and
        // keeps the current controller.
        if (mVideoFullInfo == null) {
            requestContent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock state is read again on each resume because it lives in shared preferences.
        updateLockState();
        Counter.sharedInstance().onResumeActivity(this);
        mActive = true;

        // Only an existing controller is resumed, and the ticker restarts with it so the time
        // display continues.
        if (mAvdController != null) {
            mAvdController.resume(true);
            mVideoHandler.startTicker();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Counter.sharedInstance().onPauseActivity(this);
        mActive = false;

        // The ticker stops before the controller pauses so no tick reads a paused controller.
        mVideoHandler.stopTicker();
        if (mAvdController != null) {
            mAvdController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing ends message delivery; the ticker and controller are stopped after it so
        // nothing keeps running once the activity is gone.
        Presenter.getInst().unsubscribe(this);
        mVideoHandler.stopTicker();
        if (mAvdController != null) {
            mAvdController.stop();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A loaded video saves its own season and current episode; otherwise the intent values are
        // saved again so a recreated activity still targets the requested episode.
        if (mVideoFullInfo != null) {
            outState.putInt(EXTRA_SEASON, mVideoFullInfo.video.season);
            outState.putInt(EXTRA_EPISODE, mVideoFullInfo.currentEpisode);
        } else {
            final int season = getIntent().getIntExtra(EXTRA_SEASON, 0);
            final int episode = getIntent().getIntExtra(EXTRA_EPISODE, 0);
            outState.putInt(EXTRA_SEASON, season);
            outState.putInt(EXTRA_EPISODE, episode);
        }
        // The position is saved only when a controller exists; getStartTime then reads 0 for a
        // missing key.
        if (mAvdController != null) {
            outState.putInt(EXTRA_START_TIME, mAvdController.getCurrentPosition());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns an empty array when the content has no recommendations; requires mContentFullInfo to
     * be set.
     */
    protected ShortContentInfo[] getRecommendation() {
        return mContentFullInfo.recomendationInfo == null ? new ShortContentInfo[0] : mContentFullInfo.recomendationInfo.content;
    }

    /**
     * Hook passed into video requests and the episodes adapter; it returns false here and can be
     * overridden.
     */
    protected boolean isLoadOnlyFavorites() {
        return false;
    }

    /**
     * Hook for the sliding panel label, set on both the panel and the player controls in onCreate.
     */
    protected int getSlidingPanelText() {
        return R.string.related;
    }

    /**
     * Opens the related item as a new player activity on top of this one, with no extra params.
     */
    protected void startVideoFromGallery(int position) {
        final ShortContentInfo contentInfo = mRelatedAdapter.getItem(position);
        VideoPlayerActivity.start(this, contentInfo, null);
    }

    private void initQuality() {
        IQualityProjection projection = getQualityProjection();
        QualityCenter qCenter = mMediaPlayer.getQualityCenter();
        // An unset preference gives QUALITY_MID, which is mapped to an id through the projection
        // for the current connection.
        int quality = PreferencesManager.getInst().get(PREF_QUALITY, QUALITY_MID);
        qCenter.setQuality(projection.qualityIndexToId(quality));
        mVideoPlayerControlls.setQuality(quality);
    }

    private int getContentId() {
        // Returns 0 when the extra is missing; onContentFullInfo and onVideoFullInfo compare
        // replies against this id.
        return getIntent().getIntExtra(EXTRA_CONTENT_ID, 0);
    }

    private boolean isCompilation() {
        return getIntent().getBooleanExtra(EXTRA_COMPILATION, false);
    }

    private void requestContent() {
        final int contentId = getContentId();
        final boolean isCompilation = isCompilation();
        requestContentFullInfo(contentId, isCompilation);
    }

    /**
     * Requires mContentFullInfo, since the episode is requested relative to the loaded content.
     */
    private void playEpisode(int season, int episode) {
        requestVideoFullInfo(mContentFullInfo, season, episode);
    }

    private void requestContentFullInfo(int contentId, boolean isCompilation) {
        showProgress();
        ContentFullRequestParams params = new ContentFullRequestParams();
        params.content_id = contentId;
        params.isCompilation = isCompilation;
        params.isLocal = mLocal;
        // Shows the loader first; the ContentFullInfo reply arrives later through handleMessage.
        Presenter.getInst().sendModelMessage(1020, params);
    }

    private void requestVideoFullInfo(ContentFullInfo contentFullInfo, int season, int episode) {
        // The favorite mark is cleared while the next video loads so the previous video's state is
        // not shown; onVideoFullInfo sets the real value.
        mVideoPlayerControlls.setFavorite(false);
        showProgress();
        VideoFullRequestParams params = new VideoFullRequestParams();
        params.contentFullInfo = contentFullInfo;
        params.season = season;
        params.episode = episode;
        params.loadOnlyFavorites = isLoadOnlyFavorites();
        params.isLocal = mLocal;
        Presenter.getInst().sendModelMessage(1023, params);
    }

    /**
     * Replies for any other content id are ignored. Panel type 0 shows related items, its handle
     * only when there are any, and the episodes handle and adapter exist only for compilations.
     */
    private void onContentFullInfo(ContentFullInfo contentFullInfo) {
        if (contentFullInfo.contentInfo.id == getContentId()) {
            mContentFullInfo = contentFullInfo;

            mSlidingPanel.setContentType(0);

            final ShortContentInfo[] related = getRecommendation();
            mRelatedAdapter.setData(related);

            mSlidingPanel.setHandleBtnVisible(0, !ArrayUtils.isEmpty(related));
            if (!mContentFullInfo.contentInfo.isVideo) {
                mSlidingPanel.setHandleBtnVisible(1, true);
                mEpisodesAdapter = new EpisodesAdapter(this, mContentFullInfo.contentInfo, mLocal,isLoadOnlyFavorites());
            } else {
                mSlidingPanel.setHandleBtnVisible(1, false);
                mEpisodesAdapter = null;
            }

            updateGalleryAdapter();

            updateTitle();

            final int season;
            final int episode;
            // A fresh launch takes season and episode from the intent; a recreated activity takes
            // them from the saved state.
            if (mSavedStated == null) {
                season = getIntent().getIntExtra(EXTRA_SEASON, 0);
                episode = getIntent().getIntExtra(EXTRA_EPISODE, 0);
            } else {
                season = mSavedStated.getInt(EXTRA_SEASON, 0);
                episode = mSavedStated.getInt(EXTRA_EPISODE, 0);
            }
            requestVideoFullInfo(mContentFullInfo, season, episode);

            // The seasons bar shows only when the panel is on episodes and the compilation has
            // seasons; the current tab is set to the position of the chosen season.
            boolean isSeasons = mContentFullInfo.contentInfo.seasons_count > 0;

            boolean isEpisodesType = mSlidingPanel.getContentType() == 1;
            mSeasonsGalleryView.setVisibility((isEpisodesType && isSeasons) ? View.VISIBLE : View.GONE);
            if (isSeasons) {
                final int[] seasonsArray = mContentFullInfo.contentInfo.seasons;
                mSeasonsGalleryView.setSeasons(seasonsArray);
                mSeasonsGalleryView.setCurrentPosition(ArrayUtils.indexOf(seasonsArray, season));
            }
        }
    }

    /**
     * Accepted only once content info is loaded and only when the video is the requested content
     * itself or belongs to the requested compilation.
     */
    private void onVideoFullInfo(VideoFullInfo videoFullInfo) {
        if (mContentFullInfo != null) {
            final int contentId = getContentId();
            if (videoFullInfo.video.id == contentId || videoFullInfo.video.compilation == contentId) {
                hideProgress();
                mVideoFullInfo = videoFullInfo;
                // Quality switching is offered only when the video has more than one file.
                mVideoPlayerControlls.setChangeQualityEnabled(videoFullInfo.videoFull.files.length > 1);
                if (mEpisodesAdapter != null) {
                    mEpisodesAdapter.setCurrentVideo(mVideoFullInfo.video);
                }

                // The seasons bar follows the season of the video that actually arrived, which can
                // differ from the one requested.
                boolean isSeasons = mContentFullInfo.contentInfo.seasons_count > 0;

                if (isSeasons) {
                    final int[] seasonsArray = mContentFullInfo.contentInfo.seasons;
                    mSeasonsGalleryView.setCurrentPosition(ArrayUtils.indexOf(seasonsArray, videoFullInfo.video.season));
                }

                final ShortContentInfo contentInfo = mContentFullInfo.contentInfo;
                if (contentInfo.isVideo) {
                    mVideoPlayerControlls.setShowNextBtn(false);
                    mVideoPlayerControlls.setShowPreviousBtn(false);
                    mVideoPlayerControlls.setFavorite(mContentFullInfo.contentInfo.isFavorite);
                } else {
                    // Next and previous are shown while a neighbour exists in the season or a
                    // neighbouring season is listed; for seasons {1, 2, 3} on season 3 with no
                    // next episode, next is hidden but previous still shows.
                    final int seasonsCount = mContentFullInfo.contentInfo.seasons_count;
                    if (seasonsCount > 0) {
                        final int season = mVideoFullInfo.video.season;
                        final int seasonIndex = ArrayUtils.indexOf(mContentFullInfo.contentInfo.seasons, season);
                        mVideoPlayerControlls.setShowNextBtn((seasonIndex != seasonsCount - 1 || mVideoFullInfo.nextEpisode != -1));
                        mVideoPlayerControlls.setShowPreviousBtn((seasonIndex != 0 || mVideoFullInfo.prevEpisode != -1));
                    } else {
                        mVideoPlayerControlls.setShowNextBtn(mVideoFullInfo.nextEpisode != -1);
                        mVideoPlayerControlls.setShowPreviousBtn(mVideoFullInfo.prevEpisode != -1);
                    }
                    mVideoPlayerControlls.setFavorite(mVideoFullInfo.video.isFavorite);
                }
                updateTitle();
                updateDownloadStatus();
                // Title, download state and quality display are updated before playback so the
                // controls match the new video.
                updateQuality(videoFullInfo.videoFull);
                final int startTime = getStartTime();
                startPlayer(startTime);
            }
        }
    }

    /**
     * Asks QualityCenter which file it would pick for the current quality number, then maps that
     * file's quality id back to an index for the controls.
     */
    private void updateQuality(VideoFull videoFull) {
        final QualityCenter qualityCenter = mMediaPlayer.getQualityCenter();
        final int defaultQuality = qualityCenter.getCurrentQualityNumber();
        final VideoUrl videoUrl = qualityCenter.getUrl(videoFull.files, defaultQuality, false);
        final QualityCenter.Quality currentQuality = videoUrl != null ? QualityCenter.getQuality(videoUrl) : null;
        if (currentQuality != null) {
            IQualityProjection projection = getQualityProjection();
            // A file from local storage uses the projection for the connection it was downloaded
            // over rather than the current one.
            if (videoUrl.isLocalStorage) {
                final DownloadVideoInfo info = new DownloadsInfoProvider().getVideo(mVideoFullInfo.video.id);
                if (info.connectionType == DownloadVideoInfo.CONNECTION_WIFI) {
                    projection = mWifiQualityProjection;
                } else if (info.connectionType == DownloadVideoInfo.CONNECTION_MOBILE) {
                    projection = mMobileQualityProjection;
                }
            }

            // An id with no index in the projection gives -1, which leaves the shown quality
            // unchanged.
            int quality = projection.qualityIdToIndex(currentQuality.id);
            if (quality != -1) {
                mVideoPlayerControlls.setQuality(quality);
            }
        }
    }

    private IQualityProjection getQualityProjection() {
        // Wi-Fi uses the Wi-Fi mapping; every other connection state uses the mobile one.
        return BaseUtils.isConnectedWifi(this) ? mWifiQualityProjection : mMobileQualityProjection;
    }

    private void updateGalleryAdapter() {
        // The episodes adapter is used only when it exists and the panel is on type 1; both
        // adapters are cast to the scroll listener type, so both must implement it.
        boolean episodes = mEpisodesAdapter != null && mSlidingPanel.getContentType() == 1;
        mGalleryView.setOnScrollListener((HorizontalListView.OnScrollListener) (episodes ? mEpisodesAdapter : mRelatedAdapter));
        mGalleryView.setAdapter(episodes ? mEpisodesAdapter : mRelatedAdapter);
    }

    private void updateLockState() {
        // Reads the shared "prefs_locked" flag, false when unset, and passes it to the controls.
        boolean locked = PreferencesManager.getInst().get("prefs_locked", false);
        mVideoPlayerControlls.setLocked(locked);
    }

    /**
     * The title is always the content title; the subtitle is cleared and refilled only for a
     * compilation whose video is loaded, with season and episode when it has seasons and episode
     * alone otherwise.
     */
    private void updateTitle() {
        final ShortContentInfo contentInfo = mContentFullInfo.contentInfo;
        mVideoPlayerControlls.setTitle(contentInfo.title);
        mVideoPlayerControlls.setSubtitle(null);
        if (!contentInfo.isVideo && mVideoFullInfo != null) {
            final Video video = mVideoFullInfo.video;
            String subtitle;
            if (contentInfo.seasons_count > 0) {
                subtitle = getString(R.string.video_subtitle_seasons, video.season, video.episode);
            } else {
                subtitle = getString(R.string.video_subtitle, video.episode);
            }
            mVideoPlayerControlls.setSubtitle(subtitle);
        }
    }

    /**
     * Does nothing until both content and video info are loaded; handleMessage also calls it when
     * download status changes.
     */
    private void updateDownloadStatus() {
        if (mContentFullInfo != null && mVideoFullInfo != null) {
            final Video video = mVideoFullInfo.video;
            final DownloadVideoStatus downloadStatus = DownloadStatusesUtils.getDownloadStatusByVideoId(video.id);
            mVideoPlayerControlls.setDownloadStatus(downloadStatus, video.allow_download);
        }
    }


    private void startPlayer(int startTime) {
        // The old controller is stopped first so only one controller drives the shared media
        // player.
        if (mAvdController != null) {
            mAvdController.stop();
            mAvdController = null;
        }
        final VideoFull videoFull = mVideoFullInfo.videoFull;
        final Video video = mVideoFullInfo.video;
        final RpcContext rpcContext = mVideoFullInfo.rpcContext;
        // Ads are requested only while FvodController reports FVOD inactive.
        final boolean isNeedAvd = !FvodController.getInstance().isFvodActive();

        mAvdController = new AvdController(mMediaPlayer, videoFull, video, rpcContext, mVideoStatistics, this, startTime, isNeedAvd, mRpcAvdContextFactory, mDatabaseFactory);
        mAvdController.start(startTime);
        // The playback handler is pointed at the new controller before its ticker starts.
        mVideoHandler.setAvdController(mAvdController);
        mVideoHandler.startTicker();
    }

    /**
     * Episodes play in place and related items open a new player; the panel closes in both cases.
     */
    private AdapterView.OnItemClickListener galleryOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            boolean episodes = mSlidingPanel.getContentType() == 1;
            if (episodes) {
                final Video episode = mEpisodesAdapter.getItem(position);
                // The item's position within its own season's list is the episode index that
                // playEpisode expects.
                int index = mEpisodesAdapter.getData(episode.season).indexOf(episode);
                playEpisode(episode.season, index);
            } else {
                startVideoFromGallery(position);
            }
            mSlidingPanel.animateClose();
        }
    };

    /**
     * Switches the gallery adapter and shows the seasons bar only for the episodes type when the
     * content has seasons.
     */
    private SlidingPanel.OnPanelTypeChangedListener mDrawerChangedListener = new SlidingPanel.OnPanelTypeChangedListener() {

        @Override
        public void onPanelTypeChanged(int type) {
            updateGalleryAdapter();
            if (mContentFullInfo != null) {
                final boolean isSeasons = (mContentFullInfo.contentInfo.seasons_count > 0);
                final boolean isEpisodesType = (type == 1);
                mSeasonsGalleryView.setVisibility((isEpisodesType && isSeasons) ? View.VISIBLE : View.GONE);
            }
        }
    };

    private int getStartTime() {
        int startTime = 0;
        // Each source is consumed once: the saved value is zeroed and the intent extra removed, so
        // after recreation at 120 the first video resumes at 120 and the next episode starts at 0.
        if (mSavedStated != null) {
            startTime = mSavedStated.getInt(EXTRA_START_TIME);
            mSavedStated.putInt(EXTRA_START_TIME, 0);
        } else if (getIntent().getExtras() != null) {
            startTime = getIntent().getExtras().getInt(EXTRA_START_TIME);
            getIntent().removeExtra(EXTRA_START_TIME);
        }
        return startTime;
    }

    /**
     * Returns whether a following episode was found. It stays in the season when nextEpisode is
     * not -1, otherwise moves to the next listed season. Requires loaded content and video info.
     */
    protected boolean playNextEpisode() {
        boolean result = false;

        final Video video = mVideoFullInfo.video;
        final int episode = mVideoFullInfo.nextEpisode;
        final ShortContentInfo contentInfo = mContentFullInfo.contentInfo;
        final int seasonsCount = contentInfo.seasons_count;
        if (episode != -1) {
            result = true;
            playEpisode(video.season, episode);
        } else if (seasonsCount > 0) {
            final int[] seasonsArray = contentInfo.seasons;
            final int season = video.season;
            final int seasonIndex = ArrayUtils.indexOf(seasonsArray, season);
            // For seasons {1, 2} while on season 1, index 0 + 1 < 2, so season 2 is loaded and its
            // episode index 0 played once its list arrives; true is returned before that load
            // completes.
            if (seasonIndex + 1 < seasonsCount) {
                result = true;
                final int compilationId = contentInfo.id;
                final int nextSeason = contentInfo.seasons[seasonIndex + 1];
                mEpisodesAdapter.loadSeason(compilationId, nextSeason, new EpisodesAdapter.OnEpisodesLoadedListener() {
                    @Override
                    public void onEpisodesLoaded(List<Video> episodes) {
                        if (episodes.size() > 0) {
                            playEpisode(nextSeason, 0);
                        }
                    }
                });
            }
        }

        return result;
    }

    /**
     * Mirror of playNextEpisode that returns whether a preceding episode was found.
     */
    private boolean playPreviousEpisode() {
        boolean result = false;

        final Video video = mVideoFullInfo.video;
        final int episode = mVideoFullInfo.prevEpisode;
        final ShortContentInfo contentInfo = mContentFullInfo.contentInfo;
        final int seasonsCount = contentInfo.seasons_count;
        if (episode != -1) {
            result = true;
            playEpisode(video.season, episode);
        } else if (seasonsCount > 0) {
            final int[] seasonsArray = contentInfo.seasons;
            final int season = video.season;
            final int seasonIndex = ArrayUtils.indexOf(seasonsArray, season);
            // Moving back one season loads it and plays its last episode, index size - 1, so a
            // five-episode season starts at index 4; nextSeason here holds the earlier season.
            if (seasonIndex > 0) {
                result = true;
                final int compilationId = contentInfo.id;
                final int nextSeason = contentInfo.seasons[seasonIndex - 1];
                mEpisodesAdapter.loadSeason(compilationId, nextSeason, new EpisodesAdapter.OnEpisodesLoadedListener() {
                    @Override
                    public void onEpisodesLoaded(List<Video> episodes) {
                        if (episodes.size() > 0) {
                            playEpisode(nextSeason, episodes.size() - 1);
                        }
                    }
                });
            }
        }

        return result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages arriving while paused are dropped, and false is returned in every case.
        if (mActive) {
            switch (msg.what) {
                case 1021:
                    onContentFullInfo((ContentFullInfo) msg.obj);
                    break;
                case 1022:
                case 1025:
                    hideProgress();
                    // ERROR_GEO in arg1 gives the geo message; otherwise an available network
                    // gives the service message and no network gives the no-connection message.
                    final int error = (msg.arg1 == VideoLayer.ERROR_GEO)
                            ? R.string.dialog_geo_error_msg
                            : (BaseUtils.isNetworkAvailable(this))
                            ? R.string.dialog_message_service_not_work
                            : R.string.dialog_no_connection_msg;
                    showErrorDialog(error);
                    break;
                case 1024:
                    onVideoFullInfo((VideoFullInfo) msg.obj);
                    break;
                case 6004:
                    Toast.makeText(this, R.string.error_media_player, Toast.LENGTH_LONG).show();
                    break;
                case 6302:
                    updateDownloadStatus();
                    break;
            }
        }

        return false;
    }

    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Both the OK button and the close button finish the activity, so any load error ends
     * playback.
     */
    private void showErrorDialog(int message) {
        DialogError dialog = new DialogError(this);
        dialog.setTitle(R.string.dialog_error);
        dialog.setMessage(message);
        dialog.setButtonOkText(R.string.dialog_button_ok);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayerActivity.this.finish();
            }
        };
        dialog.setOnButtonOkClickListener(onClickListener);
        dialog.setOnCloseClickListener(onClickListener);
        dialog.show();
    }

    private View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The favorite is built from the current video, so mVideoFullInfo must be loaded.
            final ShortContentInfo contentInfo = new ShortContentInfo(mVideoFullInfo.video);
            FavoritesManager.handleItemClick(contentInfo, new FavoriteController(contentInfo));
        }
    };

    /**
     * Receives FavoritesManager results for one item: a successful add marks the controls and
     * sends a view message carrying the item, a full queue offers a subscription and pauses
     * playback, and a removal clears the mark and the content's favorite flag.
     */
    private class FavoriteController extends FavoritesAdapter {
        private final ShortContentInfo contentInfo;

        public FavoriteController(ShortContentInfo contentInfo) {
            this.contentInfo = contentInfo;
        }

        @Override
        public void onSuccessfullyAdd() {
            mVideoPlayerControlls.setFavorite(true);
            Presenter.getInst().sendViewMessage(1027, this.contentInfo);
        }

        @Override
        public void onFailedAdd(FavoritesManager.ErrorStatus errorStatus) {
            if (errorStatus == FavoritesManager.ErrorStatus.ERROR_FULL_QUEUE) {
                SubscriptionBuyer subscriptionBuyer = new SubscriptionBuyer(mOnSubscriptionBuyListener, SubscriptionBuyer.BuyType.FULL_QUEUE);

                ViewUtils.showNoSubscriptionDialog(VideoPlayerActivity.this, subscriptionBuyer, closeDialogListener, mBearDetailClickListener);
                mMediaPlayer.pause(false);
            }
        }

        @Override
        public void onSuccesfullyRemove() {
            mVideoPlayerControlls.setFavorite(false);
            mContentFullInfo.contentInfo.isFavorite = false;
        }
    }

    private SubscriptionBuyer.OnSubscriptionBuyListener mOnSubscriptionBuyListener = new SubscriptionBuyer.OnSubscriptionBuyListener() {
        @Override
        public void buySubscription() {
            // Buys the first FVOD product; the result comes back through onSubscriptionPurchased
            // or onPurchaseFailed.
            Product product = FvodController.getInstance().getFvodProducts()[0];
            getBillingHelper().purchaseProduct(product, VideoPlayerActivity.this);
        }
    };

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mVideoFullInfo != null && mVideoFullInfo.video != null) {
                final DownloadsInfoProvider infoProvider = new DownloadsInfoProvider();
                final DownloadVideoInfo videoInfo = infoProvider.getVideo(mVideoFullInfo.video.id);
                // A download starts only when there is no download record for this video yet.
                if (videoInfo == null) {
                    final ShortContentInfo contentInfo = mContentFullInfo.contentInfo;
                    final Video video = mVideoFullInfo.video;
                    DownloadUtils.startDownloadEpisodes(VideoPlayerActivity.this, contentInfo, video);
                }
            }
        }
    };

    private View.OnClickListener closeDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resumes playback paused when a subscription dialog was shown.
            mMediaPlayer.resume();
        }
    };

    private VideoPlaybackHandler.OnBufferingListener mOnBufferingListener = new VideoPlaybackHandler.OnBufferingListener() {
        @Override
        public void onStartBuffering() {
            showProgress();
        }

        @Override
        public void onEndBuffering() {
            hideProgress();
        }
    };

    private View.OnClickListener mBearDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns RESULT_OK to the caller with "key_open_subscription_promo" set, then closes
            // the player.
            Intent data = new Intent();
            data.putExtra("key_open_subscription_promo", true);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    private void showAdvDialog(String message) {
        final Avd avd = mAvdController.getCurrentAvdObject();
        // Only an ad with a non-empty link gets a dialog. A link that is a global phone number on
        // a device that can call becomes a call offer; otherwise the ad's own link text, when
        // present, replaces the default message.
        if (avd != null && !TextUtils.isEmpty(avd.link)) {
            final String url = avd.link;
            boolean isAvailable = BaseUtils.isCallAvailable(VideoPlayerActivity.this);
            boolean isPhone = PhoneNumberUtils.isGlobalPhoneNumber(url) && isAvailable;
            message = !TextUtils.isEmpty(avd.linkText) ? avd.linkText : message;
            Builder builder = new Builder(VideoPlayerActivity.this, false);
            builder.setMessage(isPhone ? getString(R.string.call_avd_owner_q) : message);
            // A final copy lets the anonymous listener read the phone decision.
            final boolean finalIsPhone = isPhone;
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming pauses playback and records the click before leaving: a phone
                    // link starts a call to the formatted number, any other link runs AdClickTask
                    // with its click tracking.
                    mMediaPlayer.pause(false);
                    mAvdController.clickOnCurrent();
                    if (finalIsPhone) {
                        final Uri uri = Uri.parse("tel:" + PhoneNumberUtils.formatNumber(url));
                        final Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        VideoPlayerActivity.this.startActivity(intent);
                    } else {
                        new AdClickTask(getApplicationContext(), url, avd.click_tracking).execute();
                    }
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onSubscriptionPurchased() {
        // Both purchase callbacks delegate to a new BasePurchaseListener bound to this activity.
        new BasePurchaseListener(this).onSubscriptionPurchased();
    }

    @Override
    public void onPurchaseFailed(String message) {
        new BasePurchaseListener(this).onPurchaseFailed(message);
    }

    @Override
    public void onStateChanged(int state) {
        // runOnUiThread makes the play/pause toggle run on the UI thread, whichever thread reports
        // the change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoPlayerControlls.tooglePlayPause(mMediaPlayer.isPlayBack());
            }
        });
    }

    @Override
    public void onStartPlayback() {
    }

    @Override
    public void onPlayStateChanged(int state) {
        // Ad states show the ad controls and hide the player controls; plain video shows the
        // player controls and schedules their auto-hide.
        switch (state) {
            case AvdController.STATE_PLAY_VIDEO:
                mAdvControllsView.setVisibility(View.GONE);
                mVideoPlayerControlls.setVisibility(View.VISIBLE);
                mVideoPlayerControlls.delayedHide();
                break;
            case AvdController.STATE_PLAY_PREROLL:
            case AvdController.STATE_PLAY_POSTROLL:
            case AvdController.STATE_PLAY_MIDROLL:
            case AvdController.STATE_PLAY_PAUSEROLL:
                mAdvControllsView.setVisibility(View.VISIBLE);
                mVideoPlayerControlls.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onFinish() {
        boolean nextVideoFinded = false;
        // A compilation first tries the next episode; when none follows, the activity finishes and
        // the first related item, if any, opens with EXTRA_FROM_PLAYER so the lock is kept.
        ShortContentInfo info = mContentFullInfo.contentInfo;
        if (!info.isVideo) {
            nextVideoFinded = playNextEpisode();
        }
        if (!nextVideoFinded) {
            finish();
            ShortContentInfo contentInfo = mRelatedAdapter.getCount() > 0 ? mRelatedAdapter.getItem(0) : null;
            if (contentInfo != null) {
                Bundle args = new Bundle();
                args.putBoolean(EXTRA_FROM_PLAYER,true);
                start(this, contentInfo, args);
            }
        }
    }

    @Override
    public void onSeek(long fromPosition, int toPosition) {
    }

    @Override
    public void onFatalError() {
        // A fatal player error closes the screen.
        finish();
    }

    @Override
    public void onTick(int position, int duration) {
        // During an ad the remaining time is the summed duration up to the current ad minus the
        // position, so 30 and 12 give 18.
        if (mAvdController.isAdvPlayingNow()) {
            final int currentAvd = mAvdController.getCurrentAvd();
            final int sumDuration = mAvdController.getSumDuration(currentAvd);
            final int currentDuration = mAvdController.getCurrentPosition();
            int delta = sumDuration - currentDuration;
            //на случай, когда перемотали слишком далеко вперед по рекламе
            if (delta < 0) {
                delta = 0;
            }
            mAdvControllsView.setElapsedTime(delta);
        } else {
            // Both values are divided by 1000; for example 90500 and 181000 give time 90, total
            // 181 and progress (int)(49.7) = 49.
            int time = mMediaPlayer.getRealCurrentPosition() / 1000;
            int totalTime = mMediaPlayer.getRealDuration() / 1000;
            if (totalTime == 0) {
                time = 0;
            }
            // With total 0 the time is forced to 0, the float division 0/0 gives NaN, and the int
            // cast turns that into progress 0.
            final int progress = (int) ((float) time / totalTime * 100);
            mVideoPlayerControlls.setTime(time, totalTime);
            mVideoPlayerControlls.setProgress(progress);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percentage drives the secondary bar of the seek progress.
        mVideoPlayerControlls.setSecondaryProgress(percent);
    }

    @Override
    public void onLoad() {
    }

}
