/*
 * Overlay of video player controls that inflates its layout, wires the buttons, seek bar and
 * sliding panel to an IviMediaPleer and to listeners the caller supplies, and fades itself in and
 * out. Visibility follows SystemUiHider: a press on the overlay outside both panels toggles the
 * system UI, the hider's visibility callback shows or hides the controls, and a Handler posts a
 * hide that every intercepted touch postpones. A lock mode disables nearly every control and saves
 * its state to preferences. The constructor context must be an Activity, and setMediaPlayer must
 * be called before play/pause or seeking are used, because those listeners call the player
 * directly.
 */
package ru.valvonex.kids.media;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hippoapp.asyncmvp.core.PreferencesManager;

import ru.valvonex.child.R;
import ru.valvonex.client.media.base.IviMediaPleer;
import ru.valvonex.kids.model.downloads.DownloadVideoStatus;
import ru.valvonex.kids.view.dialog.DialogQualities;
import ru.valvonex.kids.view.systemui.SystemUiHider;
import ru.valvonex.kids.view.widget.ProgressWheel;

public class VideoPlayerControlls extends FrameLayout {

    public static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final int HIDER_FLAGS = 6;

    /**
     * Preference key under which setLocked stores the current lock state.
     */
    public static final String PREFS_LOCKED = "prefs_locked" ;
    /** Current Controlls visibility state */
    private boolean mShowing = true;
    /**
     * When true, setLocked has disabled the controls, and the quality controls stay disabled
     * whatever setChangeQualityEnabled says.
     */
    private boolean mLocked = false;

    private TextView mCurrentTime;
    private TextView mTotalTime;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mQualityTitle;
    private TextView mEpisodesHandleBtn;
    private TextView mRelatedHandleBtn;

    private ViewGroup mTopPanel;
    private ViewGroup mBotPanel;

    private Button mPlayPauseButton;
    private Button mNextButton;
    private Button mPrevButton;
    private Button mBackButton;
    private Button mLockButton;
    private Button mFavoriteButton;
    private Button mDownloadButton;
    private ImageView mQualityButton;
    private ProgressWheel mDownloadProgress;

    private View mQualityLayout;

    private SeekBar mProgress;

    private AlphaAnimation mShowAnimation;
    private AlphaAnimation mHideAnimation;

    private IviMediaPleer mPlayer;
    private SlidingPanel mSlidingPanel;

    /**
     * Created during construction, so the hide is posted to the looper of the thread that built
     * the view.
     */
    private Handler mHideHandler = new Handler();

    /**
     * True from the start of a drag on the seek bar until the finger lifts, so setProgress calls
     * from playback do not move the thumb under the user's finger.
     */
    private boolean mTrackingSeekBar;
    /**
     * Kept together with mShowNextBtn so that closing the sliding panel can restore exactly the
     * buttons that opening it hid.
     */
    private boolean mShowPreviousBtn = false;
    private boolean mShowNextBtn = false;
    private boolean mChangeQualityEnabled = true;

    private Context mContext;
    private View mRoot;

    private DialogQualities.OnQualitySelectedListener mQualitySelectedListener;

    private OnClickListener mNextListener;
    private OnClickListener mPrevListener;

    private SystemUiHider mSystemUiHider;

    public VideoPlayerControlls(final Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerControlls(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerControlls(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates with no parent and adds the result as the only child, so mRoot is the view that
     * fades in and out. Both fades last 300 ms.
     */
    private void init(final Context context) {
        mContext = context;
        mRoot = inflate(mContext, R.layout.video_controlls, null);
        removeAllViews();
        addView(mRoot);
        initializeViews(mRoot);

        mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mShowAnimation.setDuration(300);

        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(300);

        // getContext() is cast to Activity, so building this view with any other context throws
        // ClassCastException.
        mSystemUiHider = SystemUiHider.getInstance((Activity) getContext(), this, HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider.setOnVisibilityChangeListener(mSystemUiVisibilityListener);
    }

    private void initializeViews(final View root) {
        mTopPanel = (ViewGroup) root.findViewById(R.id.top_panel);
        mBotPanel = (ViewGroup) root.findViewById(R.id.bot_panel);

        mCurrentTime = (TextView) root.findViewById(R.id.current_time);
        mTotalTime = (TextView) root.findViewById(R.id.total_time);
        mProgress = (SeekBar) root.findViewById(R.id.video_progress);

        mDownloadProgress = (ProgressWheel) root.findViewById(R.id.download_progress);



        mPlayPauseButton = (Button) root.findViewById(R.id.btn_play_pause);
        mNextButton = (Button) root.findViewById(R.id.btn_next);
        mPrevButton = (Button) root.findViewById(R.id.btn_prev);
        mBackButton = (Button) root.findViewById(R.id.btn_back);
        mQualityButton = (ImageView) root.findViewById(R.id.btn_quality);
        mLockButton = (Button) root.findViewById(R.id.btn_lock);
        mFavoriteButton = (Button) root.findViewById(R.id.btn_like);
        mDownloadButton = (Button) root.findViewById(R.id.btn_download);
        mEpisodesHandleBtn = (TextView) root.findViewById(R.id.slide_handle_other_episodes);
        mRelatedHandleBtn = (TextView) root.findViewById(R.id.slide_handle_related);
        mQualityLayout = root.findViewById(R.id.quality_layout);
        mTitle = (TextView) root.findViewById(R.id.title);
        mSubtitle = (TextView) root.findViewById(R.id.subtitle);
        mQualityTitle = (TextView) root.findViewById(R.id.quality_title);

        // Opening the panel hides the prev/next buttons and closing it restores them, as the
        // listener fields below show.
        mSlidingPanel = (SlidingPanel) root.findViewById(R.id.sliding_panel);
        mSlidingPanel.setOnPanelClosedListener(mSlidingPanelClosedListener);
        mSlidingPanel.setOnPanelOpenedListener(mSlidingPanelOpenedListener);

        // The prev/next listener fields are still null here, so this clears the click listeners
        // until setPrevNextListeners supplies real ones.
        installPrevNextListeners();
        // One listener serves all three views: touches on either panel are consumed there, so only
        // presses elsewhere on the overlay toggle the system UI.
        setOnTouchListener(mOnTouchListener);
        mTopPanel.setOnTouchListener(mOnTouchListener);
        mBotPanel.setOnTouchListener(mOnTouchListener);

        mPlayPauseButton.setOnClickListener(mPlayPauseListener);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mQualityLayout.setOnClickListener(mQualityClickListener);
        mLockButton.setOnClickListener(mLockClickListener);
    }

    private void installPrevNextListeners() {
        if (mNextButton != null) {
            mNextButton.setOnClickListener(mNextListener);
        }
        if (mPrevButton != null) {
            mPrevButton.setOnClickListener(mPrevListener);
        }
    }

    /**
     * Each touch event that passes through, including those meant for child buttons, restarts the
     * auto-hide countdown without consuming the event.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        delayedHide(AUTO_HIDE_DELAY_MILLIS);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The flag is stored as well as applied, because the sliding panel's closed listener reads it
     * to decide whether to show the button again.
     */
    public void setShowPreviousBtn(final boolean show) {
        mShowPreviousBtn = show;
        mPrevButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowNextBtn(final boolean show) {
        mShowNextBtn = show;
        mNextButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The views already exist, so the new listeners take effect at once, whether this is called
     * before or after the controls are shown.
     */
    public void setPrevNextListeners(final OnClickListener prev, final OnClickListener next) {
        mNextListener = next;
        mPrevListener = prev;
        installPrevNextListeners();
    }

    /**
     * Quality controls are enabled only when quality changes are allowed and the controls are
     * unlocked; setLocked applies the same rule.
     */
    public void setChangeQualityEnabled(final boolean changeQualityEnabled) {
        mChangeQualityEnabled = changeQualityEnabled;

        setEnabled(mQualityButton, mChangeQualityEnabled && !mLocked);
        setEnabled(mQualityTitle, mChangeQualityEnabled && !mLocked);
        setEnabled(mQualityLayout, mChangeQualityEnabled && !mLocked);
    }

    public void setQualitySelectedListener(final DialogQualities.OnQualitySelectedListener qualitySelectedListener) {
        mQualitySelectedListener = qualitySelectedListener;
    }

    public void setFavorite(final boolean isFavorite) {
        mFavoriteButton.setSelected(isFavorite);
    }

    public void setFavoriteClickListener(final OnClickListener clickListener) {
        if (mFavoriteButton != null) {
            mFavoriteButton.setOnClickListener(clickListener);
        }
    }

    public void setBackClickListener(final OnClickListener clickListener) {
        mBackButton.setOnClickListener(clickListener);
    }

    public void setMediaPlayer(final IviMediaPleer mediapPlayer) {
        mPlayer = mediapPlayer;
    }

    public IviMediaPleer getMediaPlayer() {
        return mPlayer;
    }

    public void setTitle(final String title) {
        if (mTitle != null) mTitle.setText(title);
    }

    public void setSubtitle(final String subtitle) {
        if (mSubtitle != null) {
            mSubtitle.setText(subtitle);
            mSubtitle.setVisibility((subtitle == null) ? GONE : VISIBLE);
        }
    }

    /**
     * A null status hides the progress wheel and shows the download button only when ready is
     * true. A downloaded status shows the button selected, a pending one spins the wheel, and any
     * other status shows a percentage: for example 25 of 100 bytes gives 25. The division is done
     * in floats, so a zero bytesTotal throws no exception.
     */
    public void setDownloadStatus(final DownloadVideoStatus status, final boolean ready) {
        mDownloadProgress.setVisibility((status == null) ? GONE : VISIBLE);
        mDownloadButton.setVisibility((ready && (status == null)) ? VISIBLE : GONE);
        // Selection is cleared first so that a button selected for an earlier downloaded status
        // does not stay selected.
        mDownloadButton.setSelected(false);

        if (status != null) {
            if (status.status == DownloadVideoStatus.STATUS_DOWNLOADED) {
                mDownloadProgress.setVisibility(GONE);
                mDownloadButton.setSelected(true);
                mDownloadButton.setVisibility(VISIBLE);
            } else if (status.status == DownloadVideoStatus.STATUS_PENDING){
                mDownloadProgress.spin();
            } else {
                int progress = (int)(100f * ((float)status.bytesDownloaded / (float)status.bytesTotal));
                mDownloadProgress.stopSpinning();
                mDownloadProgress.setProgressPercent(progress);
            }
        }
    }

    /**
     * Ids 0, 1 and 2 select the low, mid and high drawables; any other id leaves the current
     * background unchanged.
     */
    public void setQuality(final int qualityId) {
        switch (qualityId) {
            case 0:
                mQualityButton.setBackgroundResource(R.drawable.quality_btn_low_xml);
                break;
            case 1:
                mQualityButton.setBackgroundResource(R.drawable.quality_btn_mid_xml);
                break;
            case 2:
                mQualityButton.setBackgroundResource(R.drawable.quality_btn_hi_xml);
                break;
        }
    }

    /**
     * True sets the pause drawable and false the play drawable.
     */
    public void tooglePlayPause(final boolean needShowPlay) {
        mPlayPauseButton.setBackgroundResource(needShowPlay ? R.drawable.player_btn_pause_xml : R.drawable.player_btn_play_xml);
    }

    /**
     * Ignored while the user drags the seek bar; the user's position is applied when the drag
     * ends.
     */
    public void setProgress(final int progress) {
        if (!mTrackingSeekBar) mProgress.setProgress(progress);
    }

    public void setSecondaryProgress(final int progress) {
        mProgress.setSecondaryProgress(progress);
    }

    /**
     * Both values are seconds and are formatted by secondToString; the total goes through a string
     * resource.
     */
    public void setTime(final int currentPositiom, final int duration) {
        mCurrentTime.setText(secondToString(currentPositiom));
        mTotalTime.setText(mContext.getString(R.string.player_total_time, secondToString(duration)));
    }

    /**
     * Shows at once, then schedules the system UI hide, whose visibility callback hides the
     * controls again.
     */
    public void show(final int timeout) {
        show();
        delayedHide(timeout);
    }

    /**
     * Guarded by mShowing, so calling it while already shown does not restart the fade.
     */
    public void show() {
        if (!mShowing) {
            mShowing = true;
            mRoot.setVisibility(View.VISIBLE);
            mRoot.startAnimation(mShowAnimation);
        }
    }

    /**
     * The root becomes INVISIBLE only when the fade ends, so the fade stays visible on screen; a
     * fresh animation listener is set on each call.
     */
    public void hide() {
        if (mShowing) {
            mShowing = false;
            mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {}
                @Override
                public void onAnimationRepeat(final Animation animation) {}
                @Override
                public void onAnimationEnd(final Animation animation) {
                    mRoot.setVisibility(View.INVISIBLE);
                }
            });
            mRoot.startAnimation(mHideAnimation);
        }
    }

    public void delayedHide() {
        delayedHide(AUTO_HIDE_DELAY_MILLIS);
    }

    /**
     * Removing the pending runnable first keeps at most one hide queued, so each call restarts the
     * countdown instead of adding another.
     */
    public void delayedHide(final int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * The lock button itself is never disabled, so the user can always unlock. Locking also closes
     * an open sliding panel, and every call writes the new state to preferences.
     */
    public void setLocked(final boolean locked) {
        mLocked = locked;

        mLockButton.setSelected(locked);

        setEnabled(mPlayPauseButton, !locked);
        setEnabled(mProgress, !locked);
        setEnabled(mNextButton, !locked);
        setEnabled(mPrevButton, !locked);
        setEnabled(mDownloadButton, !locked);
        setEnabled(mFavoriteButton, !locked);
        setEnabled(mBackButton, !locked);
        setEnabled(mEpisodesHandleBtn, !locked);
        setEnabled(mRelatedHandleBtn, !locked);
        setEnabled(mSlidingPanel, !locked);
        setEnabled(mTitle, !locked);
        setEnabled(mSubtitle, !locked);
        setEnabled(mQualityButton, mChangeQualityEnabled && !locked);
        setEnabled(mQualityTitle, mChangeQualityEnabled && !locked);
        setEnabled(mQualityLayout, mChangeQualityEnabled && !locked);

        if (locked && mSlidingPanel.isOpened()) {
            mSlidingPanel.animateClose();
        }
        PreferencesManager.getInst().put(PREFS_LOCKED, mLocked);
    }

    public boolean isLocked() {
        return mLocked;
    }

    /**
     * Skips null views, so controls missing from the layout are tolerated.
     */
    private void setEnabled(final View view, final boolean enabled) {
        if (view != null)view.setEnabled(enabled);
    }

    /**
     * Builds each digit separately, with hours shown only when nonzero and taken modulo 10. For
     * example, 3725 gives h = 1, then 6 % 6 = 0, 62 % 10 = 2, 372 % 6 = 0 and 3725 % 10 = 5, which
     * is "1:02:05". Negative input is treated as 0 and gives "00:00", and 36000 seconds wraps to
     * "00:00".
     */
    private String secondToString(int sec) {
        if (sec < 0) sec = 0;
        final StringBuilder sb = new StringBuilder();

        final int h = (sec / 3600) % 10;
        if (h > 0) sb.append(h).append(":");

        sb.append((sec / 600) % 6)
        .append((sec /  60) % 10)
        .append(':')
        .append((sec /  10) % 6)
        .append((sec /   1) % 10);
        return sb.toString();
    }

    public void setSlidingPanelText(final int text) {
        mRelatedHandleBtn.setText(text);
    }

    public TextView getSlideHandleEpisodesBtn() {
        return mEpisodesHandleBtn;
    }

    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            boolean consumed = false;

            switch (view.getId()) {
                case R.id.bot_panel:
                case R.id.top_panel:
                    consumed = true;
                    break;
                default:
                    // Only ACTION_DOWN toggles, so one gesture toggles the system UI at most once;
                    // returning false leaves the event unconsumed.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                        mSystemUiHider.toggle();
                    }
                    consumed = false;
                    break;
            }

            return consumed;
        }
    };

    private OnClickListener mLockClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setLocked(!mLocked);
        }
    };

    /**
     * Chooses pause or resume from the player's own playback state rather than from the button
     * drawable.
     */
    private OnClickListener mPlayPauseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPlayer.isPlayBack()) {
                mPlayer.pause(true);
            } else {
                mPlayer.resume();
            }
        }
    };

    /**
     * A new dialog is built on each click, using whichever quality listener is set at that moment.
     */
    private OnClickListener mQualityClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogQualities quality = new DialogQualities(mContext, mQualitySelectedListener);
            quality.show();
        }
    };

    /**
     * Hides only the system UI; the controls follow through mSystemUiVisibilityListener.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };

    /**
     * The player seeks only once, when the drag ends, using the bar's final progress; intermediate
     * changes are ignored.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            mTrackingSeekBar = false;
            mPlayer.seekTo(seekBar.getProgress(), true);
        }
        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            mTrackingSeekBar = true;
        }
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {}
    };

    /**
     * Keeps the controls in step with the system UI, and every show schedules the next automatic
     * hide.
     */
    private SystemUiHider.OnVisibilityChangeListener mSystemUiVisibilityListener = new SystemUiHider.OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChange(final boolean visible) {
            if (visible) {
                show(AUTO_HIDE_DELAY_MILLIS);
            } else {
                hide();
            }
        }
    };

    private SlidingPanel.OnPanelClosedListener mSlidingPanelClosedListener = new SlidingPanel.OnPanelClosedListener() {
        @Override
        public void onPanelClosed() {
            // Only buttons enabled through the setters return; buttons the caller has hidden stay
            // hidden.
            if (mShowNextBtn) mNextButton.setVisibility(View.VISIBLE);
            if (mShowPreviousBtn) mPrevButton.setVisibility(View.VISIBLE);
        }
    };

    private SlidingPanel.OnPanelOpenedListener mSlidingPanelOpenedListener = new SlidingPanel.OnPanelOpenedListener() {
        @Override
        public void onPanelOpened() {
            mPrevButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
        }
    };
}
