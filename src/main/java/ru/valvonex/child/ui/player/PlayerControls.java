/*
 * Builds the on-screen player overlay: title lines, play/pause, a seek bar with a floating time
 * label, a quality label, and back, playlist and lock buttons, all acting on the PlayerController
 * from getPlayer(). While the panel is visible, a Handler calls updateProgress every 500 ms.
 * updateProgress feeds setProgress unless progressLocked is set, and setProgress drops any
 * position that jumps more than STEP_INTERVAL unless seekFlag or the hideFlag case lets it
 * through. A drag goes start (lock progress, startSeek), change (store mProgress, relayout), stop
 * (seekTo if allowed, stopSeek, unlock). onLayout then uses mProgress to centre the time label
 * over the thumb.
 */
package ru.valvonex.child.ui.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.valvonex.child.IviChildApplication;
import ru.valvonex.child.R;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.controls.PlaylistView;
import ru.valvonex.child.utils.FontUtil;

public class PlayerControls extends PlayerAutoHidePanel implements View.OnClickListener {
    /**
     * Largest jump in milliseconds that setProgress accepts between updates; for example, going
     * from 10000 to 12500 is a 2500 ms jump and is dropped.
     */
    private final int STEP_INTERVAL = 2000;

    /**
     * Used only in the constructor, together with DISIGN_W, to scale the thumb width.
     */
    private static int THUMB_W = 45;
    private static int DISIGN_W = 1280;

    /**
     * Left and right edges of the time label, recomputed on every onLayout.
     */
    private int mIndicatorL;
    private int mIndicatorR;
    private int mTrackBallX;
    /**
     * Scaled thumb width in pixels; on a 1920-pixel-wide screen it is 45*1920/1280 = 67, and
     * multiplying before dividing keeps the integer result exact.
     */
    private int mTrackballW;

    private TextView textVideoTitle;
    private TextView textVideoCompilation;

    private ImageButton buttonPlayPause;
    private TextView timeIndicator;
    protected SeekBar seekBarProgress;
    private TextView textTotal;
    private View buttonQualuty;
    private ImageButton buttonBack;
    public ImageButton buttonPlaylist;
    private ImageButton lockButton;
    private LinearLayout bottomPanel;

    private PlaylistView playlist;

    /**
     * Set when a drag ends so the next setProgress accepts the new position even if it jumped far;
     * setProgress clears it.
     */
    private boolean seekFlag = false;
    /**
     * Last seek bar value from onProgressChanged, whether set by the user or by code; onLayout
     * reads it to place the label.
     */
    private int mProgress = 0;

    /**
     * While true, the seek bar is disabled and onClick ignores every button except the lock button
     * itself.
     */
    private boolean locked = false;

    public PlayerControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.player_controls, this);

        // Layout preview tools have no application instance or fonts, so all lookups and wiring
        // are skipped in edit mode.
        if (!isInEditMode()) {

            // Thumb width scaled from the 1280px design width to the actual screen width
            mTrackballW = THUMB_W * getResources().getDisplayMetrics().widthPixels / DISIGN_W;

            textVideoTitle = (TextView) findViewById(R.id.player_controls_video_title);
            textVideoTitle.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));

            textVideoCompilation = (TextView) findViewById(R.id.player_controls_compilation);
            textVideoCompilation.setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));

            buttonPlayPause = (ImageButton) findViewById(R.id.player_controls_button_play_pause);
            buttonPlayPause.setOnClickListener(this);

            seekBarProgress = (SeekBar) findViewById(R.id.player_controls_seek_bar_progress);
            seekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Whether playback was running when the drag began, as returned by startSeek, so
                // stopSeek can restore it.
                private boolean playing = false;
                // -1 means the bar never moved during the drag, and then no seek is issued.
                private int lastPosition;

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    startHideCallback();
                    PlayerController playerController = getPlayer();
                    if (playerController != null) {
                        int pos = playerController.getCurrentPosition();
                        // Reapplies the dragged value and seeks only in a direction the player
                        // allows; at 30000 with a target of 45000, the seek needs canSeekForward,
                        // and a target equal to the current position never seeks.
                        if (lastPosition != -1) {
                            seekBar.setProgress(lastPosition);
                            if (lastPosition > pos && playerController.canSeekForward() ||
                                    lastPosition < pos && playerController.canSeekBackward()) {
                                playerController.seekTo(lastPosition);
                            }
                        }

                        // Lets periodic updates resume, and seekFlag makes the first of them take
                        // the new position despite the STEP_INTERVAL filter.
                        progressLocked = false;
                        seekFlag = true;
                        playerController.stopSeek(playing);
                        timeIndicator.setVisibility(GONE);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    lastPosition = -1;
                    // Blocks updateProgress so the timer does not pull the thumb back while the
                    // finger moves it.
                    progressLocked = true;
                    stopHideCallback();
                    if (getPlayer() != null) {
                        timeIndicator.setVisibility(VISIBLE);
                        // Saved for setProgress, which compares it with later positions in its
                        // hideFlag branch.
                        mLastPosition = getPlayer().getCurrentPosition();
                        playing = getPlayer().startSeek();
                    }
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for code-driven changes too, which include every accepted setProgress.
                    lastPosition = progress;
                    mProgress = progress;
                    // The label takes whole seconds, so 75000 ms shows as 01:15.
                    timeIndicator.setText(DateUtils.formatElapsedTime(mProgress / 1000));
                    // Triggers onLayout so the time label follows the thumb.
                    PlayerControls.this.requestLayout();
                }
            });

            textTotal = (TextView) findViewById(R.id.player_controls_label_time_total);

            buttonQualuty = findViewById(R.id.player_controls_button_quality);
            buttonQualuty.setOnClickListener(this);
            ((TextView) buttonQualuty.findViewById(R.id.text)).setTypeface(FontUtil.getNazdakBold(getResources().getAssets()));

            buttonBack = (ImageButton) findViewById(R.id.player_back_btn);
            buttonBack.setOnClickListener(this);

            timeIndicator = (TextView) findViewById(R.id.player_time_indicator);
            timeIndicator.setVisibility(GONE);

            bottomPanel = (LinearLayout) findViewById(R.id.player_bottom_panel);

            buttonPlaylist = (ImageButton) findViewById(R.id.player_playlist_btn);
            buttonPlaylist.setOnClickListener(this);

            playlist = (PlaylistView) findViewById(R.id.player_playlist);
            playlist.setVisibility(GONE);

            lockButton = (ImageButton) findViewById(R.id.player_lock_unlock_btn);
            lockButton.setOnClickListener(this);

            // Picks the series or related icon depending on whether the shared playlist is serial.
            buttonPlaylist.setImageResource(IviChildApplication.getInst().playlist.isSerial() ? R.drawable.btn_series : R.drawable.btn_related);

            // The button is hidden when there are no seasons or the first season is empty, so
            // seasonCount is checked before getSeason(0).
            if (IviChildApplication.getInst().playlist.seasonCount() == 0 || IviChildApplication.getInst().playlist.getSeason(0).size() == 0) {
                buttonPlaylist.setVisibility(GONE);
            } else {
                buttonPlaylist.setVisibility(VISIBLE);
            }
        }

    }

    @Override
    public void initPlayer(PlayerController value) {
        super.initPlayer(value);
        // Fills the title as soon as a player is attached, before the first updateUi.
        if (getPlayer() != null) {
            setTitle(getPlayer().getVideo());
        }
    }

    @Override
    public void updateUi() {
        PlayerController player = getPlayer();
        if (player != null) {
            Video video = player.getVideo();
            setTitle(video);
            // The bar accepts clicks only when the player can seek in at least one direction.
            seekBarProgress.setClickable(player.canSeekBackward() || player.canSeekForward());
            boolean playing = player.isPlaying();
            buttonPlayPause.setImageResource(playing ? R.drawable.btn_pause : R.drawable.btn_play);
            updateProgress();
        }
        requestLayout();
    }

    protected void setTitle(final Video video) {
        // A null video clears both lines but keeps their current visibility.
        if (video == null) {
            textVideoTitle.setText("");
            textVideoCompilation.setText("");
        } else {
            String titleText = "";
            String compilationText = "";

            boolean inCompliation = IviChildApplication.getInst().playlist.isSerial();
            // For a serial, the top line shows the compilation name and the second line shows the
            // season and title: season 2 with title X gives "Сезон 2, X", and a season of
            // Integer.MIN_VALUE leaves the prefix empty, giving ", X".
            if (inCompliation) {
                titleText = IviChildApplication.getInst().playlist.getCompilationName();
                textVideoCompilation.setVisibility(VISIBLE);
                compilationText = String.format("%s, %s", video.season > Integer.MIN_VALUE ? String.format("Сезон %d", video.season) : "", video.Title);
            } else {
                titleText = video.Title;
                textVideoCompilation.setVisibility(GONE);
            }
            textVideoTitle.setText(titleText);
            textVideoCompilation.setText(compilationText);
        }
    }

    protected void updateProgress() {
        // Skipped while a drag or lockProgress holds the bar, so the user's value is not
        // overwritten.
        if (getPlayer() != null && !progressLocked) {
            setProgress(
                    getPlayer().getDuration(),
                    getPlayer().getCurrentPosition(),
                    getPlayer().getCurrentBuffer());
        }
    }

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * view.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself every 500 ms; the loop ends only when removeCallbacks runs.
     */
    private Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Shared by the drag listener, lockProgress and unlockProgress; while true, updateProgress
     * does nothing.
     */
    private boolean progressLocked = false;

    public void lockProgress() {
        progressLocked = true;
    }

    public void unlockProgress() {
        progressLocked = false;
    }

    /**
     * Last position that setProgress accepted, used as the baseline for the jump filter.
     */
    private int currentPosition;

    public void setProgress(int duration, int position, int buffer) {
        // Checked in order: a finished seek always passes once; otherwise the hideFlag case passes
        // when the position moved away from mLastPosition; otherwise a jump beyond STEP_INTERVAL
        // returns early and leaves the bar and currentPosition unchanged.
        if (seekFlag) {
            seekFlag = false;
        } else if (hideFlag
                && mLastPosition != position ) {
                hideFlag = false;
        } else if (Math.abs(currentPosition - position) > STEP_INTERVAL) {
            return;
        }
        currentPosition = position;

        // Max is set before progress so that the position is not clamped against an old, smaller
        // max.
        seekBarProgress.setMax(duration);
        seekBarProgress.setProgress(position);
        // The buffered amount is drawn as the secondary track.
        seekBarProgress.setSecondaryProgress(buffer);
        timeIndicator.setText(DateUtils.formatElapsedTime(position / 1000));
        textTotal.setText(DateUtils.formatElapsedTime(duration / 1000));
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        if (isVisible) {
            // Removing first means a repeated show never leaves two update loops running.
            handler.removeCallbacks(updateProgressAction);
            handler.post(updateProgressAction);
            updateQuality();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting loop once the view leaves the window.
        handler.removeCallbacks(updateProgressAction);
        super.onDetachedFromWindow();
    }

    public void updateQuality() {
        // low, and any level not matched below, keeps this default label.
        String q = "Низкое качество";
        Quality s = getPlayer().getQuality();
        if (s == Quality.high)
            q = "Высокое качество";
        else if (s == Quality.medium)
            q = "Среднее качество";
        else if (s == Quality.xHigh)
            q = "HQ качество";
        else if (s == Quality.hd)
            q = "720p";
        ((TextView)(buttonQualuty.findViewById(R.id.text))).setText(q);
    }

    @Override
    public void onClick(View v) {
        // The lock toggle runs first; when it unlocks, the same click then reaches the switch
        // below, but no case matches it.
        if (v.getId() == R.id.player_lock_unlock_btn) {
            locked = !locked;
            lockButton.setSelected(locked);
            seekBarProgress.setEnabled(!locked);
        }

        if (!locked) {
            PlayerController playerController = getPlayer();

            if (playerController != null) {
                switch (v.getId()) {
                    case R.id.player_controls_button_play_pause:
                        if (playerController.isPlaying()) {
                            if (playerController.canPause()) {
                                playerController.pause(true);
                            }
                        } else {
                            if (playerController.canPlay()) {
                                playerController.play(true);
                            }
                        }
                        break;

                    case R.id.player_controls_button_quality:
                        playerController.quality();
                        break;

                    // Back asks the controller to finish.
                    case R.id.player_back_btn: {
                        playerController.finish();

                    }
                    break;
                    case R.id.player_playlist_btn: {
                        // Opening the playlist keeps the controls on screen through lockAutoHide;
                        // closing it releases that and schedules hiding again.
                        if (buttonPlaylist.isSelected()) {
                            buttonPlaylist.setSelected(false);
                            playlist.setVisibility(View.GONE);
                            unlockAutoHide();
                            delayHideControls();
                        } else {
                            buttonPlaylist.setSelected(true);
                            playlist.setVisibility(View.VISIBLE);
                            lockAutoHide();
                        }
                    }
                }
            }
        }
    }

    /**
     * Read by show and hide on API 11 and later, so setRootView must be called before either of
     * them.
     */
    private View mMainView;

    public void setRootView(View main) {
        mMainView = main;
    }

    @SuppressLint("NewApi")
    @Override
    public void show() {
        super.show();
        // Showing the controls restores the normal system UI, and hide switches it to low profile.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
           mMainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void hide() {
        super.hide();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mMainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Player position saved when a drag starts, compared in setProgress.
     */
    private int mLastPosition;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Place the time indicator centred above the seek bar thumb
        if ( seekBarProgress.getMax() == 0 ){
            mTrackBallX = seekBarProgress.getLeft() + seekBarProgress.getPaddingLeft() + seekBarProgress.getThumbOffset() + mTrackballW / 2;
        } else {
            // Thumb centre is the start offset plus the share of the usable width; with left,
            // paddings and offset at 0, a thumb of 67, a width of 1000 and progress 30000 of
            // 60000, that is 33 + 30000*933/60000 = 499. The long cast stops mProgress times width
            // from overflowing int for long videos.
            mTrackBallX =  (seekBarProgress.getLeft() +
                    seekBarProgress.getPaddingLeft() +
                    seekBarProgress.getThumbOffset() +
                    mTrackballW / 2) +
                    (int) ((long) mProgress *
                            (seekBarProgress.getRight() -
                                    seekBarProgress.getLeft() -
                                    seekBarProgress.getThumbOffset() * 2 -
                                    mTrackballW -
                                    seekBarProgress.getPaddingLeft() - seekBarProgress.
                                    getPaddingRight()
                            ) / seekBarProgress.getMax()
                    );
        }

        // Centres the label on the thumb and rests its bottom on the top of the bottom panel.
        mIndicatorL = mTrackBallX - timeIndicator.getWidth() / 2;
        mIndicatorR = mTrackBallX + timeIndicator.getWidth() / 2;
        timeIndicator.layout(mIndicatorL, bottomPanel.getTop() - timeIndicator.getHeight(), mIndicatorR, bottomPanel.getTop());
    }
}
