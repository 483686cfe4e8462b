/*
 * Shared base for a video player screen that shows state held elsewhere. Subclasses supply the
 * player, ad controller, views and display callbacks, and this class turns ticks and player events
 * into those callbacks. A tick runs only while isWork is set: it goes to onVideoRefresh when no ad
 * block is active and to onAvdRefresh otherwise. onInitialize stores the VideoFull and the content
 * info from the output data, after which initQualities can fill the quality list. initMediaPlayer
 * makes this activity the player's state and buffering listener. Until onInitialize replaces it,
 * content info is read from the launch intent.
 */
package ru.valvonex.client.media.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.valvonex.framework.model.AdClickTask;
import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.model.value.Avd;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.view.Builder;

public abstract class BasePlayerActivity<T extends BaseContentInfo, B extends VideoOutputData<T>>
        extends FragmentActivity
        implements OnControllerListener, IviMediaPleer.OnStateChanged, MediaPlayer.OnBufferingUpdateListener,
        Handler.Callback, MediaPlayer.OnPreparedListener, BaseVideoHandler.OnTickListener {

    /**
     * Full video description from the last onInitialize. It is null until then, and every method
     * here that reads it checks for null first.
     */
    protected VideoFull videoFull = null;
    protected T shortContentInfoVideo = null;
    /**
     * Gates tick handling: while false, onVideoTick does nothing at all.
     */
    protected boolean isWork = false;

    protected abstract IviMediaPleer getIviMediaPlayer();

    protected abstract AvdController getAvdController();

    protected abstract IVideoPlayerBack getVideoPlayerBack();

    protected abstract View getLoader();

    protected abstract ViewGroup getVideoLayout();

    protected abstract int getCurrentPositionInSeconds();

    protected abstract int getTotalDurationInSeconds();

    protected abstract void onAdvClick(boolean isPhone);

    protected abstract void onAvdRefresh();

    protected abstract void refreshTitle(T shortContentInfoVideo);

    protected abstract void onProgress(int value);

    protected abstract void remainToPlay(int value);

    protected abstract void setQuality(List<QualityCenter.Quality> qualities);

    protected abstract void showErrorDialog();

    /**
     * Hook run after setViewMode reports a change during a restore; empty by default.
     */
    protected void onChangeMode() {
    }


    @Override
    public void onVideoTick() {
        if (isWork) {
            final AvdController avdController = getAvdController();
            if (avdController != null) {
                // While an ad block is active, the ad's own progress is refreshed instead of the
                // video's.
                if (avdController.currentAvdBlock == null) {
                    onVideoRefresh();
                } else {
                    onAvdRefresh();
                }
            }
            // The bottom panel check runs on every active tick, even when no ad controller is
            // available.
            getVideoPlayerBack().checkBottomPanel();
        }
    }

    /**
     * Computes percent progress from position over total, and remaining time as their difference
     * divided by 1000. For example, position 30000 of total 120000 gives progress 25 and
     * remainToPlay(90).
     */
    private void onVideoRefresh() {
        getIviMediaPlayer();
        int totalDuration = getTotalDurationInSeconds();
        final int currentPosition = getCurrentPositionInSeconds();
        int progress = 0;
        if (videoFull != null) {
            // A zero total from the player falls back to the VideoFull duration multiplied by
            // 1000, the same scale as the position.
            if (totalDuration == 0) {
                totalDuration = videoFull.duration * 1000;
            }
            progress = (int) (((float) currentPosition / totalDuration) * 100);
        }
        // Clamps to 0..100, which also bounds any out-of-range float-to-int result of the
        // division.
        if (progress < 0) progress = 0;
        if (progress > 100) progress = 100;

        onProgress(progress);
        // With VideoFull present, the total can only still be zero when videoFull.duration is 0.
        // In that case 0 is reported as remaining time and onTime is skipped.
        if (totalDuration == 0 && videoFull != null) {
            remainToPlay(videoFull.duration);
        } else {
            remainToPlay((totalDuration - currentPosition) / 1000);
            onTime(currentPosition);
        }
    }

    /**
     * Receives the raw current position on each video tick, except when VideoFull has zero
     * duration; empty by default.
     */
    protected void onTime(int realPos) {
    }

    /**
     * Called from initQualities with the same list that is passed to setQuality.
     */
    protected void onQualitiesInfo(List<QualityCenter.Quality> qualities) {
    }

    /**
     * информация о длительности
     */
    protected void onDurationInfo(int duration) {
    }

    protected void onSelectedQualityInfo(QualityCenter.Quality quality) {
    }

    /**
     * Данный метод вызывается из наследника для переданной в него дата объекта.
     * Запросто можно переопределить
     *
     * @param data - выходные данные для проинициализированного видеоконтроллер.
     */
    @SuppressWarnings("unchecked")
    protected void onInitialize(final B data) {
        L.d();
        videoFull = data.videoFull;
        shortContentInfoVideo = data.info;
        // The title is refreshed from the info just taken from the output data, not from the
        // intent.
        refreshTitle(shortContentInfoVideo);
    }

    /**
     * Does nothing until onInitialize has set videoFull. The player's QualityCenter builds the
     * list from the video's files, the list goes to both setQuality and onQualitiesInfo, and the
     * VideoFull duration goes to onDurationInfo.
     */
    protected void initQualities() {
        if (videoFull != null) {
            final IviMediaPleer mediaPlayer = getIviMediaPlayer();
            List<QualityCenter.Quality> qualitys = mediaPlayer.getQualityCenter().getQualityList(videoFull.files);
            setQuality(qualitys);
            onQualitiesInfo(qualitys);
            onDurationInfo(videoFull.duration);
        }
    }

    /**
     * Данный метод вызывается непосредственно перед методом получения указателя на полученный
     * объект ShortContentInfoVideo. Используется для инициализации или
     * дополнительной проверки параметров, пришедших в Intent для стартовой
     * активности.
     *
     * @param info - информация о видео, которое нужно проиграть.
     */
    protected void processInfo(final T info) {
    }

    @SuppressWarnings("unchecked")
    protected T getContentInfo() {
        // Falls back to the intent until onInitialize sets the field. The intent result is not
        // stored, so each call before then reads the extras again and runs processInfo again.
        return (shortContentInfoVideo == null ? getContentInfoFromIntent() : shortContentInfoVideo);
    }

    /**
     * Метод извлекает информацию, необходимую для проигрывания видео, из Extras
     * интента, переданного активности проигрывателем. А также сразу, при
     * получении, использует этот обьект для вызова processInfo()
     */
    @SuppressWarnings("unchecked")
    protected T getContentInfoFromIntent() {
        final Bundle bundle = getIntent().getExtras();
        T info = null;
        if (bundle != null) {
            // Yields null when the key is missing, and processInfo is still called with that null.
            info = (T) bundle.getParcelable("short_content_info_video_key");
            processInfo(info);
        }
        return info;
    }

    /**
     * Reports state 0 through onStateChanged before wiring anything. It needs a non-null player
     * and content info; getContentInfo is called twice below, so processInfo may run twice.
     */
    protected void initMediaPlayer() {
        onStateChanged(0);
        final IviMediaPleer iviPleer = getIviMediaPlayer();
        iviPleer.setSurfaceLayout(getVideoLayout());
        iviPleer.setOnStateChanged(this);
        iviPleer.setOnBufferingUpdateListenerTwo(this);
        // VCAS binding is switched on only for a videoForPlayer that is not free; with no
        // videoForPlayer it is off.
        if (getContentInfo().videoForPlayer != null) {
            iviPleer.setDoVcasBind(!getContentInfo().videoForPlayer.isFree());
        } else {
            iviPleer.setDoVcasBind(false);
        }
    }

    /**
     * Held in a static, so the telephony check runs once per process and is shared by all
     * instances.
     */
    private static Boolean callAvalible = null;

    private boolean callAvalible() {
        if (callAvalible == null) {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            callAvalible = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return callAvalible;
    }

    /**
     * Shows a yes/no dialog only when an ad controller exists and its current ad has a non-empty
     * link. A link that is a global phone number, on a device with a phone type other than none,
     * becomes a call prompt. Otherwise the ad's link text is shown, or defaultLinkText when that
     * text is empty.
     */
    protected void showAvdDialog(final String defaultLinkText, boolean isDark) {
        final AvdController avdController = getAvdController();
        if (avdController != null) {
            final Avd avdObject = getAvdController().getCurrentAvdObject();
            if (getAvdController() != null
                    && avdObject != null && !TextUtils.isEmpty(avdObject.link)) {
                final String link = avdObject.link;
                final boolean isPhone = PhoneNumberUtils.isGlobalPhoneNumber(link)
                        && callAvalible();
                final String linkText = TextUtils.isEmpty(avdObject.linkText) ? defaultLinkText
                        : avdObject.linkText;
                Builder builder = new Builder(this, isDark);
                builder.setMessage(isPhone ? getString(VideoPlayerResources.R.string.call_avd_owner_q) : linkText);
                builder.setPositiveButton(VideoPlayerResources.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // On yes, the click is reported, playback is paused and the controller
                        // records the click before the call is placed or the link task starts. Any
                        // exception from these steps is logged and the click handler returns
                        // normally.
                        try {
                            onAdvClick(isPhone);
                            getIviMediaPlayer().pause(false);
                            getAvdController().clickOnCurrent();
                            if (isPhone) {
                                final String number = PhoneNumberUtils.formatNumber(link);
                                final String uri = "tel:" + number;
                                final Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                                startActivity(dialIntent);
                            } else {
                                new AdClickTask(getApplicationContext(), link, avdObject.click_tracking).execute();
                            }
                        } catch (Exception e) {
                            Log.e("===", "===", e);
                        }
                    }
                });
                builder.setNegativeButton(VideoPlayerResources.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles no message, so subclasses fall back here for codes they do not handle.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The platform player's duration, in milliseconds, goes to the same hook that
        // initQualities feeds with the VideoFull duration.
        onDurationInfo(mp.getDuration());
    }

    protected void onStateInternal(int state) {
    }

    @Override
    public void onStateChanged(int state) {
        // Every state change, including the initial 0 from initMediaPlayer, passes through
        // onStateInternal.
        onStateInternal(state);
    }

    public IPlayerInfo getPlayerInfo() {
        // Returns null when the subclass has no player yet.
        return getIviMediaPlayer();
    }
}
